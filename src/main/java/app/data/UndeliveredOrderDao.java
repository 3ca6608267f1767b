package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.ErrorLogger;

/**
 * Presold orders due for delivery that were neither delivered nor given a reason.
 */
public class UndeliveredOrderDao {

    public Context context;

    public UndeliveredOrderDao(Context context) {
        this.context = context;
    }

    public final DatabaseHelper getDb() {
        return ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
    }

    /**
     * Orders of the customer code, or of every customer when it is null or empty, with
     * OrderPrefix, OrderNumber, CustomerCode, DeliveryDate and TotalAmount. The caller closes it.
     */
    public Cursor getUndeliveredOrders(String customerCode) {
        String sql = "SELECT OrderPrefix, OrderNumber, CustomerCode, DeliveryDate, COALESCE(TotalAmount, 0) AS TotalAmount "
                + "FROM RtCstOrderHeader WHERE COALESCE(DeliveryStatus, 0) = 0 AND COALESCE(UndeliveredReasonCode, 0) = 0";
        if (customerCode == null || customerCode.length() == 0) {
            return getDb().rawQuery(sql + " ORDER BY CustomerCode, OrderNumber", null);
        }
        return getDb().rawQuery(sql + " AND CustomerCode = ? ORDER BY OrderNumber", new String[]{customerCode});
    }

    public boolean hasUndeliveredOrder(String customerCode) {
        boolean found = false;
        try {
            Cursor c = getUndeliveredOrders(customerCode);
            if (c != null) {
                found = c.getCount() > 0;
                c.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("hasUndeliveredOrder", e, UndeliveredOrderDao.class.getSimpleName());
        }
        return found;
    }

    // Stores the reason an order was not delivered
    public void setReason(String orderPrefix, String orderNumber, int reasonCode) {
        getDb().execSQL("UPDATE RtCstOrderHeader SET UndeliveredReasonCode = ? WHERE OrderPrefix = ? AND OrderNumber = ?",
                new Object[]{reasonCode, orderPrefix, orderNumber});
    }
}
