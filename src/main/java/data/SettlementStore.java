package data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.DatabaseHelper;
import app.data.RouteSession;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * End-of-day cash settlement rows of the route (RtEndDaySettlement) and the cash collected that
 * they must balance.
 */
public class SettlementStore {

    public Context context;

    public SettlementStore(Context context) {
        this.context = context;
    }

    public final DatabaseHelper getDb() {
        return ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
    }

    public final double getDouble(String sql, String[] args) {
        double value = 0;
        Cursor c = getDb().rawQuery(sql, args);
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getDouble(0);
            }
            c.close();
        }
        return value;
    }

    // Cash collected on the route today: the cash lines (TypeCode 1) of the collection details
    public double getCollectionAmount() {
        try {
            return getDouble("SELECT COALESCE(SUM(Amount), 0) FROM RtCCD WHERE RouteKey = ? AND TypeCode = 1",
                    new String[]{String.valueOf(RouteSession.getRouteKey())});
        } catch (Exception e) {
            ErrorLogger.logError("getCollectionAmount", e, SettlementStore.class.getSimpleName());
        }
        return 0;
    }

    // Highest stored EndDayID of the route, 0 when none
    public int getLastEndDayId() {
        try {
            return (int) getDouble("SELECT COALESCE(MAX(EndDayID), 0) FROM RtEndDaySettlement WHERE RouteKey = ?",
                    new String[]{String.valueOf(RouteSession.getRouteKey())});
        } catch (Exception e) {
            ErrorLogger.logError("getLastEndDayId", e, SettlementStore.class.getSimpleName());
        }
        return 0;
    }

    /**
     * Stored rows with EndDayID, Description, Amount, DetailTypeCode and ListTypeCode; the
     * description comes from list 24 (cash balance, detail type 1) or list 20 (income and
     * expense). The caller closes it.
     */
    public Cursor getSettlementCursor() {
        try {
            return getDb().rawQuery("SELECT A.EndDayID, COALESCE(B.Description, '') AS Description, A.Amount, A.DetailTypeCode, "
                            + "A.ListTypeCode FROM RtEndDaySettlement AS A LEFT JOIN RtListSelection AS B "
                            + "ON B.ListIDCode = A.ListTypeCode AND B.ListTypeCode = CASE A.DetailTypeCode WHEN 1 THEN 24 ELSE 20 END "
                            + "WHERE A.RouteKey = ? ORDER BY A.EndDayID",
                    new String[]{String.valueOf(RouteSession.getRouteKey())});
        } catch (Exception e) {
            ErrorLogger.logError("getSettlementCursor", e, SettlementStore.class.getSimpleName());
        }
        return null;
    }

    /**
     * Writes the screen's pending changes in one transaction: inserted rows by EndDayID (Amount,
     * ListTypeCode, DetailTypeCode), updated rows (Amount, ListTypeCode) and deleted ids.
     */
    public void saveChanges(HashMap<Integer, HashMap<String, String>> inserted,
                            HashMap<Integer, HashMap<String, String>> updated, ArrayList<Integer> deleted) {
        DatabaseHelper db = getDb();
        String routeKey = String.valueOf(RouteSession.getRouteKey());
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, HashMap<String, String>> e : inserted.entrySet()) {
                db.execSQL("INSERT INTO RtEndDaySettlement (RouteKey, EndDayID, ListTypeCode, DetailTypeCode, Amount, TransmitIndicator) "
                                + "VALUES (?, ?, ?, ?, ?, 0)",
                        new Object[]{routeKey, e.getKey(), e.getValue().get("ListTypeCode"), e.getValue().get("DetailTypeCode"),
                                e.getValue().get("Amount")});
            }
            for (Map.Entry<Integer, HashMap<String, String>> e : updated.entrySet()) {
                db.execSQL("UPDATE RtEndDaySettlement SET Amount = ?, ListTypeCode = ? WHERE RouteKey = ? AND EndDayID = ?",
                        new Object[]{e.getValue().get("Amount"), e.getValue().get("ListTypeCode"), routeKey, e.getKey()});
            }
            for (Integer id : deleted) {
                db.execSQL("DELETE FROM RtEndDaySettlement WHERE RouteKey = ? AND EndDayID = ?", new Object[]{routeKey, id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.logError("saveChanges", e, SettlementStore.class.getSimpleName());
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
}
