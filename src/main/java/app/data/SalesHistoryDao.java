/*
 * Loads sales history item details for the customer held in CustomerContext, filtered by
 * transaction type, through a named query that dbHelper fills with those values.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class SalesHistoryDao {
    public XnappPreSalesMain app;

    public SalesHistoryDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * The customer comes from shared state rather than a parameter, so it must be selected before
     * this call. Returns an open cursor for the caller to close, or null.
     */
    public Cursor getSalesHistoryItemDetail(int transactionType) {

        LinkedHashMap<String, String> paramsMap = null;
        Cursor rsDetails = null;

        try {
            paramsMap = new LinkedHashMap<>();

            paramsMap.put("\\?CustomerID", Integer.toString(CustomerContext.getCustomerId()));
            paramsMap.put("\\?TransactionType", Integer.toString(transactionType));

            String sql = app.dbHelper.getQuery("clsSalesHistory_GetSalesHistoryItemDetail", paramsMap);

            if (sql != null && !sql.equals("")) {
                rsDetails = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getSalesHistoryItemDetail", ex, SalesHistoryDao.class.getSimpleName());
        } finally {
            // Clearing the map in finally discards the values used to build the SQL; the returned
            // cursor is not affected.
            if (paramsMap != null) {
                paramsMap.clear();
            }
        }
        return rsDetails;
    }
}
