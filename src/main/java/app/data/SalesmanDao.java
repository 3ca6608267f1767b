/*
 * Keeps the salesman's details in static fields that any class can read through static getters
 * once loadSalesmanDetails has run. An instance has to be constructed first, because the
 * constructor stores the context that getSalesmanName reads. loadSalesmanDetails then copies the
 * first row of the salesman table into the statics, and until it runs the getters return 0 or
 * null.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

public class SalesmanDao {

    /**
     * These statics are shared by every instance, and each successful load overwrites all six of
     * them.
     */
    public static int salesmanId;
    public static String salesmanCode;
    public static String salesmanName;
    public static String salesmanNameA;
    public static String password;
    public static String phone;
    /**
     * Overwritten by each constructor call, so the most recent context wins; getSalesmanName needs
     * it non-null whenever a language is set.
     */
    public static Context context;

    public XnappPreSalesMain app;

    public SalesmanDao(Context context) {
        SalesmanDao.context = context;
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public static int getSalesmanId() {
        return salesmanId;
    }

    public static String getSalesmanCode() {
        return salesmanCode;
    }

    /**
     * Returns salesmanNameA when a language is set and differs, ignoring case, from the English
     * label string. Otherwise, including when the language is null or empty, it returns
     * salesmanName.
     */
    public static String getSalesmanName() {
        String language = AppConfig.language;
        if (language != null && language.length() != 0 && !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
            return salesmanNameA;
        } else {
            return salesmanName;
        }
    }

    public static String getPhone() {return phone;}
    
    public static String getPassword() {
        return password;
    }

    /**
     * Errors are logged and swallowed, so callers cannot tell a failed load from a successful one
     * except by the static values.
     */
    public void loadSalesmanDetails() {
        Cursor rsDetails = null;
        try {
            // COALESCE makes SalesmanNameA fall back to SalesmanName when the alternate name is
            // NULL.
            String sql = "SELECT SalesmanID, SalesmanCode, SalesmanName, COALESCE(SalesmanNameA,SalesmanName) AS SalesmanNameA, Password, PasswordExpiryDate, HasPasswordModified,Phone FROM RtSalesmanDetails";

            rsDetails = app.dbHelper.rawQuery(sql, null);

            if (rsDetails != null) {
                // Only the first row is read; with no rows, the static fields keep their previous
                // values.
                if (rsDetails.moveToFirst()) {
                    salesmanId = AppUtils.toInt(rsDetails.getString(rsDetails.getColumnIndex("SalesmanID")));
                    salesmanCode = rsDetails.getString(rsDetails.getColumnIndex("SalesmanCode"));
                    salesmanName = rsDetails.getString(rsDetails.getColumnIndex("SalesmanName"));
                    salesmanNameA = rsDetails.getString(rsDetails.getColumnIndex("SalesmanNameA"));
                    password = rsDetails.getString(rsDetails.getColumnIndex("Password"));
                    String PasswordExpiryDate = rsDetails.getString(rsDetails.getColumnIndex("PasswordExpiryDate"));
                    int HasPasswordModified = rsDetails.getInt(rsDetails.getColumnIndex("HasPasswordModified"));
                    phone = rsDetails.getString(rsDetails.getColumnIndex("Phone"));
                }

                rsDetails.close();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getSalesmanDetails", ex, SalesmanDao.class.getSimpleName());
        }
    }
}
