/*
 * Fetches contract data: each method fills a parameter map, asks dbHelper.getQuery to build SQL
 * from a named query with those values, and runs it only when the resulting text is non-empty.
 * Results come back as open cursors that the caller must close, or as null when the text is empty
 * or an exception was logged.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class ContractDao {

    /**
     * Application object from the context; its dbHelper supplies both the query text and the
     * cursor.
     */
    public XnappPreSalesMain app;

    public ContractDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * The map key is the placeholder text with its question mark escaped by a backslash, and the
     * value is the customer ID as a decimal string, so 42 becomes "42".
     */
    public Cursor getContracts(int customerId) {
        LinkedHashMap<String, String> paramsMap = null;
        Cursor rsContracts = null;

        try {
            paramsMap = new LinkedHashMap<>();
            paramsMap.put("\\?CustomerID", Integer.toString(customerId));
            String sql = app.dbHelper.getQuery("clsContracts_GetContracts", paramsMap);

            // A null query text would throw on equals, be logged, and leave the result null.
            if (!sql.equals("")) {
                rsContracts = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getContracts", ex, ContractDao.class.getSimpleName());
        }

        return rsContracts;
    }

    /**
     * Same flow as getContracts, with the contract ID passed through unchanged; the primary and
     * secondary lookups differ only in the named query they request.
     */
    public Cursor getPrimaryContractDetails(String contractId) {
        LinkedHashMap<String, String> paramsMap = null;
        Cursor rsDetails = null;

        try {
            paramsMap = new LinkedHashMap<>();
            paramsMap.put("\\?ContractID", contractId);
            String sql = app.dbHelper.getQuery("clsContracts_GetContractDetailsPrimary", paramsMap);

            if (!sql.equals("")) {
                rsDetails = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getPrimaryContractDetails", ex, ContractDao.class.getSimpleName());
        }

        return rsDetails;
    }

    /**
     * Secondary details for the same contract ID; the returned cursor belongs to the caller, who
     * must close it.
     */
    public Cursor getSecondaryContractDetails(String contractId) {
        LinkedHashMap<String, String> paramsMap = null;
        Cursor rsDetails = null;

        try {
            paramsMap = new LinkedHashMap<>();
            paramsMap.put("\\?ContractID", contractId);
            String sql = app.dbHelper.getQuery("clsContracts_GetContractDetailsSecondary", paramsMap);

            if (!sql.equals("") & (true)) {
                rsDetails = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getSecondaryContractDetails", ex, ContractDao.class.getSimpleName());
        }

        return rsDetails;
    }
}
