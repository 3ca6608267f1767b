package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Per-customer look-ups of the selection and profile screens: visit frequency, sales route,
 * outlet sub-type name and the customer's sales targets.
 */
public class FrequencyLookup {

    public XnappPreSalesMain app;

    public FrequencyLookup(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /** First column of the first row, or defaultValue when there is none. */
    public String getString(String sql, String[] args, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getString", ex, FrequencyLookup.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /** Visits per period of the customer as text ("0" when not set), parsed by the caller. */
    public String getVisitFrequency(String customerCode) {
        return getString("SELECT VisitFrequency FROM RtCustomer WHERE CustomerCode = ?", new String[]{customerCode}, "0");
    }

    public String getFrequencyName(int customerId) {
        return getString("SELECT FrequencyName FROM RtCustomer WHERE CustomerID = ?", new String[]{String.valueOf(customerId)}, "");
    }

    public String getSalesRoute(int customerId) {
        return getString("SELECT SalesRoute FROM RtCustomer WHERE CustomerID = ?", new String[]{String.valueOf(customerId)}, "");
    }

    /** Description of an outlet sub-type code in the list selections (ListTypeCode 74). */
    public String getOutletSubTypeName(String outletSubType) {
        return getString("SELECT Description FROM RtListSelection WHERE ListTypeCode = ? AND ListIDCode = ?", new String[]{"74", outletSubType}, "");
    }

    /** The customer's targets, with the columns loadSalesTargets reads. */
    public Cursor getSalesTargetCursor(int customerId) {
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT Description, COALESCE(DescriptionA, Description) AS DescriptionA, TargetAchieved, PercentageAchieved, "
                    + "PercentageAchievedMonth, DisplayIndicator, Threshold1, Target, TillDateTarget, MonthTarget, ThresholdMonthTarget, Balance, "
                    + "ThresholdBalance FROM RtCustomerTarget WHERE CustomerID = ? ORDER BY TargetGroup", new String[]{String.valueOf(customerId)});
        } catch (Exception ex) {
            ErrorLogger.logError("getSalesTargetCursor", ex, FrequencyLookup.class.getSimpleName());
        }
        return cursor;
    }
}
