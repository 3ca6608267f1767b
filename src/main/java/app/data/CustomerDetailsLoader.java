package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;

/**
 * Rows of the visited customer (CustomerInfo) for the profile screens and the order summary:
 * birth date, the customer, info and sales-info rows of the customised profile fields, the code
 * look-ups those fields show, and the customer's order priority.
 */
public class CustomerDetailsLoader {

    /** RtListSelection.ListTypeCode of the customer code names, the sales code names and the order priorities. */
    public static final int LIST_CUSTOMER = 71, LIST_SALES = 72, LIST_PRIORITY = 73;

    public XnappPreSalesMain app;

    public CustomerDetailsLoader(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor query(String sql, String... args) {
        try {
            return app.dbHelper.rawQuery(sql, args);
        } catch (Exception ex) {
            ErrorLogger.logError("query", ex, CustomerDetailsLoader.class.getSimpleName());
            return null;
        }
    }

    public String currentCustomerId() {
        return String.valueOf(CustomerInfo.getCustomerId());
    }

    /** First column of the first row as an int, or defaultValue. */
    public int getInt(String sql, int defaultValue, String... args) {
        Cursor cursor = query(sql, args);
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /** Birth date (yyyy-MM-dd) of the visited customer; "" when not set. */
    public String getDateOfBirth() {
        Cursor cursor = query("SELECT DateOfBirth FROM RtCustomer WHERE CustomerID = ?", currentCustomerId());
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /** The visited customer's birth dates as text, for AppUtils.formatBirthdays. */
    public String getBirthdays() {
        return getDateOfBirth();
    }

    /** Row of table CUSTOMERINFO of the profile fields. */
    public Cursor getCustomerInfo(int customerId) {
        return query("SELECT * FROM RtCustomer WHERE CustomerID = ?", String.valueOf(customerId));
    }

    /** Row of table CUSTOMERSALESINFO of the profile fields. */
    public Cursor getSalesInfo(int customerId) {
        return query("SELECT * FROM RtCustomerSalesInfo WHERE CustomerID = ?", String.valueOf(customerId));
    }

    /** Row of table CUSTOMER of the profile fields, with the customer's service status of the day. */
    public Cursor getCustomer(int visitStatus, int customerId, boolean connected) {
        return query("SELECT C.*, COALESCE(RC.ServiceStatus, ?) AS ServiceStatus FROM RtCustomer AS C "
                + "LEFT JOIN RtRouteCustomer AS RC ON RC.CustomerID = C.CustomerID WHERE C.CustomerID = ?",
                String.valueOf(visitStatus), String.valueOf(customerId));
    }

    public HashMap<String, String> getLookups(String listType) {
        HashMap<String, String> lookups = new HashMap<>();
        Cursor cursor = query("SELECT ListIDCode, Description FROM RtListSelection WHERE ListTypeCode = ?", listType);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    lookups.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lookups;
    }

    /** Names of the customer type, channel, region, area, territory, class, group and segment codes. */
    public HashMap<String, String> getCustomerLookups() {
        return getLookups(String.valueOf(LIST_CUSTOMER));
    }

    /** Names of the pay terms and sales division codes. */
    public HashMap<String, String> getSalesLookups() {
        return getLookups(String.valueOf(LIST_SALES));
    }

    /** Number of order priorities (list type LIST_PRIORITY). */
    public int getItemCount() {
        return getInt("SELECT COUNT(*) FROM RtListSelection WHERE ListTypeCode = ?", 0, String.valueOf(LIST_PRIORITY));
    }

    /** The customer's stored order priority (1-based), -1 when none. */
    public int getOrderPriority() {
        return getInt("SELECT OrderPriority FROM RtCustomer WHERE CustomerID = ?", -1, currentCustomerId());
    }

    public int getSelectedIndex() {
        return getOrderPriority();
    }

    /** Without a stored priority the last one applies. */
    public int getDefaultPriority() {
        return getItemCount();
    }
}
