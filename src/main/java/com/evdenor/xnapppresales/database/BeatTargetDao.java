/*
 * Reads and updates beat targets in the RtBeatTarget table through the application's dbHelper.
 * getBeatTargets picks a row filter from AppConfig.viewMode and RouteSession, and computes
 * achievement, percentages and balances in SQL. updateBeatTarget runs three named achievement
 * queries, derives LPPC from two of them, and writes each positive value back for the matching
 * target row of the static sharedCursor. This class only closes and reads sharedCursor, so
 * updateBeatTarget writes nothing unless other code has set it, and constructing a new
 * BeatTargetDao closes it first.
 */
package com.evdenor.xnapppresales.database;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConfig;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.RouteSession;

import java.util.LinkedHashMap;

/**
 * Data access for beat target tracking and summary updates.
 */

////////////////////////////////////////////////////////////////////
//// class BeatTargetDao - Data Access Object for BeatTargets.
////////////////////////////////////////////////////////////////////
public class BeatTargetDao {

    public XnappPreSalesMain app;
    /**
     * Static, so it is shared by every instance and by the static updateBeatTarget.
     */
    public static Cursor sharedCursor;

    public enum BeatTargetType {
        Sales, TLSD, ECO, LPPC
    }

    public BeatTargetDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
        // Any cursor left by earlier use is closed here, so the cursor must be set again after
        // construction before updateBeatTarget can use it.
        if(sharedCursor != null){
            sharedCursor.close();
            sharedCursor = null;
        }
    }

    /**
     * Returns an open cursor that the caller must close. It returns null when any step throws, for
     * example when the count query result cannot be parsed.
     */
    public Cursor getBeatTargets() {
        try{
            String query = "";

            int viewMode = AppConfig.viewMode;

            String dateCondition = "";


            // View mode 1 filters by beat; any other mode filters by the session's week and day
            // numbers.
            if (viewMode == 1) {
                String sql = "SELECT COUNT(*) FROM RtBeatTarget WHERE BeatID IS NULL AND WeekNumber = 0 AND DayNumber = 0";
                // The count comes back as a string; a null or non-numeric result makes parseInt
                // throw, and the method returns null.
                String result = app.dbHelper.queryScalar(sql);

                // Rows without a beat and with week/day 0 take precedence
                boolean isAsmView = (Integer.parseInt(result) > 0 ? true : false);

                if (isAsmView)
                    dateCondition = " WHERE WeekNumber = 0 AND DayNumber = 0";
                else
                    dateCondition = " WHERE BeatID = " + RouteSession.getBeatId();
            }
            else{
                dateCondition = " WHERE WeekNumber = " + RouteSession.getWeekNumber() + " AND DayNumber = " + RouteSession.getDayNumber();
            }


            // Target, MonthTarget and TillDateTarget all read the same TargetValue. Negative
            // achieved sums are clamped to 0, and balances clamp to 0 once achieved passes the
            // target. With TargetValue 200.0 and TargetAchieved plus DailyAchievement of 150,
            // PercentageAchieved is 75 and Balance is 50. A TargetValue of 0 makes SQLite's
            // division return NULL for the percentages.
            query = "SELECT TargetName, " +
                    "TargetNameA, " +
                    "TargetGroup, " +
                    "TargetValue AS MonthTarget, " +
                    "TargetValue AS Target, " +
                    "TargetValue AS TillDateTarget," +
                    "(TargetValue * (Threshold1/100)) AS ThresholdMonthTarget, " +
                    "CASE WHEN (TargetAchieved + DailyAchievement) < 0 THEN 0 ELSE (TargetAchieved + DailyAchievement) END AS TargetAchieved," +
                    "CASE WHEN (((TargetAchieved + DailyAchievement)/TargetValue) * 100) < 0 THEN 0 ELSE ((TargetAchieved + DailyAchievement)/TargetValue) * 100 END AS PercentageAchievedMonth, " +
                    "CASE WHEN (((TargetAchieved+DailyAchievement)/TargetValue) * 100) < 0 THEN 0 ELSE (((TargetAchieved+DailyAchievement)/TargetValue) * 100) END AS PercentageAchieved, " +
                    "CASE WHEN (TargetAchieved+DailyAchievement) > TargetValue THEN 0 ELSE TargetValue - (TargetAchieved+DailyAchievement) END AS Balance," +
                    "CASE WHEN (TargetAchieved+DailyAchievement) > (TargetValue*(Threshold1/100)) THEN 0 ELSE (TargetValue*(Threshold1/100)) - (TargetAchieved+DailyAchievement) END AS ThresholdBalance, " +
                    "Threshold1, " +
                    "Threshold2, " +
                    "DisplayIndicator FROM RtBeatTarget " +
                    dateCondition +
                    "  ORDER BY SequenceNumber";

            if (!query.equals("")) {

                return app.dbHelper.rawQuery(query, null);
            }
        }
        catch (Exception e){
            ErrorLogger.e("getCustomerDashboardData",e, BeatTargetDao.class.getSimpleName());
        }

        return null;
    }

    /**
     * Calculate target values
     */
    public static void updateBeatTarget(Context context, int weekNumber, int day) {
        // This map is reused: first it holds the week and day for the three achievement queries,
        // then it is cleared and refilled for each update.
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            p.put("\\?SequenceWeek", Integer.toString(weekNumber));
            p.put("\\?SequenceDay", Integer.toString(day));

            String sqlGetSales = app.dbHelper.buildQuery("clsBeatReview_GetBeatTargetAch_Sales", p);
            // The cast to int truncates whatever number the query returns.
            int salesValue = (int) app.dbHelper.toNumber(sqlGetSales);

            String sqlGetTLSD = app.dbHelper.buildQuery("clsBeatReview_GetBeatTargetAch_TLSD", p);
            int tlsdValue = (int) app.dbHelper.toNumber(sqlGetTLSD);

            String sqlGetECO = app.dbHelper.buildQuery("clsBeatReview_GetBeatTargetAch_ProductiveCall", p);
            int ecoValue = (int) app.dbHelper.toNumber(sqlGetECO);

            int lppcValue = 0;
            // LPPC is TLSD per ECO using integer division and stays 0 when ECO is 0 or TLSD is below
            // ECO. For example, TLSD 25 and ECO 10 give 2.
            if (ecoValue > 0) {
                lppcValue = (tlsdValue / ecoValue);
            }

            // Walks every row of the shared cursor; a name that matches none of the four
            // BeatTargetType names gets value 0.
            if (sharedCursor != null) {
                if (sharedCursor.moveToFirst()) {

                    int value = 0;
                    do {

                        if (sharedCursor.getString(sharedCursor.getColumnIndex("TargetName")).equals(BeatTargetType.Sales.toString())) {
                            value = salesValue;
                        } else if (sharedCursor.getString(sharedCursor.getColumnIndex("TargetName")).equals(BeatTargetType.TLSD.toString())) {
                            value = tlsdValue;
                        } else if (sharedCursor.getString(sharedCursor.getColumnIndex("TargetName")).equals(BeatTargetType.ECO.toString())) {
                            value = ecoValue;
                        } else if (sharedCursor.getString(sharedCursor.getColumnIndex("TargetName")).equals(BeatTargetType.LPPC.toString())) {
                            value = lppcValue;
                        } else {
                            value = 0;
                        }

                        // Only positive values are written, so a zero achievement never overwrites
                        // a stored one. For example, ECO 0 gives LPPC 0 and no LPPC update.
                        if (value > 0) {


                            // Clearing drops the SequenceWeek and SequenceDay keys, which the
                            // update statement does not use.
                            p.clear();
                            p.put("\\?TargetAchieved", Integer.toString(value));
                            p.put("\\?TargetName", sharedCursor.getString(sharedCursor.getColumnIndex("TargetName")));
                            p.put("\\?WeekNumber", String.valueOf(weekNumber));
                            p.put("\\?DayNumber", String.valueOf(day));

                            app.dbHelper.execute("clsBeatReview_UpdateBeatTarget", p);
                        }
                    } while (sharedCursor.moveToNext());

                }
            }
        } catch (Exception e) {
            ErrorLogger.e("updateBeatTarget", e, context.getClass().getSimpleName());
        }
    }

}
