package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Totals of the transactions already saved for the customer in the current visit.
 */
public class TransactionTotals {
    public static TransactionTotals instance;
    public XnappPreSalesMain app;

    public TransactionTotals(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public static TransactionTotals getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionTotals(context);
        }
        return instance;
    }

    /**
     * Sum over the visit's non-void transactions of the given type: kind 1 debit sales, 2 credit
     * sales, 3 damaged returns. 0 when there are none or the query fails.
     */
    public double getTotal(int transactionType, int kind) {
        String column = kind == 2 ? "TotalCreditSales" : (kind == 3 ? "TotalDamagedReturns" : "TotalDebitSales");
        Cursor c = null;
        try {
            c = app.dbHelper.rawQuery("SELECT COALESCE(SUM(" + column + "), 0) FROM RtCstTrnHeader WHERE TransactionType = ?"
                            + " AND VoidIndicator = 0 AND CustomerID = ? AND VisitKey = ?",
                    new String[]{String.valueOf(transactionType), String.valueOf(CustomerInfo.getCustomerId()),
                            String.valueOf(VisitSession.getVisitKey())});
            if (c != null && c.moveToFirst()) {
                return c.getDouble(0);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getTotal", ex, TransactionTotals.class.getSimpleName());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }
}
