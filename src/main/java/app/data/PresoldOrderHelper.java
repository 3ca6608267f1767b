package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.ErrorLogger;

/**
 * Presold orders (RtCstOrderHeader) of the visited customer that are still to be delivered.
 */
public class PresoldOrderHelper {

    public static final String PENDING_ORDERS = "SELECT OrderPrefix, OrderNumber, OrderDate, DeliveryDate, "
            + "COALESCE(PaymentType, 1) AS PaymentType, COALESCE(TotalAmount, 0) AS TotalAmount FROM RtCstOrderHeader "
            + "WHERE CustomerID = ? AND COALESCE(DeliveryStatus, 0) = 0 ORDER BY DeliveryDate, OrderNumber";

    // The caller closes the cursor
    public static Cursor getPresoldOrders(Context context) {
        return ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(PENDING_ORDERS,
                new String[]{String.valueOf(CustomerInfo.getCustomerId())});
    }

    public static int getPresoldOrderCount(Context context) {
        int count = 0;
        try {
            Cursor c = getPresoldOrders(context);
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("getPresoldOrderCount", e, PresoldOrderHelper.class.getSimpleName());
        }
        return count;
    }
}
