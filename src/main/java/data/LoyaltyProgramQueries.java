package data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/** Loyalty programmes a customer takes part in (table RtLoyaltyProgram). */
public class LoyaltyProgramQueries {

    public XnappPreSalesMain app;

    public LoyaltyProgramQueries(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /** ProgramCode, ProgramName, Points and ExpiryDate of the customer's programmes. */
    public Cursor getLoyaltyPrograms(int customerId) {
        try {
            return app.dbHelper.rawQuery("SELECT ProgramCode, ProgramName, Points, ExpiryDate FROM RtLoyaltyProgram WHERE CustomerID = ? ORDER BY ProgramCode",
                    new String[]{String.valueOf(customerId)});
        } catch (Exception ex) {
            ErrorLogger.logError("getLoyaltyPrograms", ex, LoyaltyProgramQueries.class.getSimpleName());
            return null;
        }
    }

    public boolean hasLoyaltyPrograms(int customerId) {
        Cursor cursor = getLoyaltyPrograms(customerId);
        try {
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
