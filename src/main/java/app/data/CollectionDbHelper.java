package app.data;

import android.content.Context;

import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.LinkedHashMap;

/**
 * Removal and cancelling of saved transactions: collections, orders and returns of the route. Each runs its
 * named template (clsCollectionDbHelper_*) with ?RouteKey and the keys given.
 */
public class CollectionDbHelper {

    public Context context;

    public CollectionDbHelper(Context context) {
        this.context = context;
    }

    private LinkedHashMap<String, String> params(String... keyValues) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            p.put("\\?" + keyValues[i], keyValues[i + 1]);
        }
        p.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
        return p;
    }

    private void run(String name, LinkedHashMap<String, String> params) {
        try {
            DatabaseHelper.getInstance().execute(name, params);
        } catch (Exception e) {
            ErrorLogger.logError(name, e, CollectionDbHelper.class.getSimpleName());
        }
    }

    /**
     * True when the collection may still be deleted (template clsCollectionDbHelper_CanDelete gives a non-zero
     * count: not yet sent, and its loyalty points not redeemed).
     */
    public boolean canDelete(Integer transactionKey, Integer divisionId, Integer loyaltyPoints, Integer customerId) {
        try {
            DatabaseHelper db = DatabaseHelper.getInstance();
            String sql = db.getQuery("clsCollectionDbHelper_CanDelete", params("TransactionKey", String.valueOf(transactionKey),
                    "DivisionID", String.valueOf(divisionId), "LoyaltyPoints", String.valueOf(loyaltyPoints),
                    "CustomerID", String.valueOf(customerId)));
            return !sql.equals("") && AppUtils.toDouble(db.getScalarString(sql)) > 0;
        } catch (Exception e) {
            ErrorLogger.logError("canDelete", e, CollectionDbHelper.class.getSimpleName());
            return false;
        }
    }

    /** Deletes the collection (header, payments and settled invoices) of the transaction key. */
    public void removeCollection(Integer transactionKey) {
        run("clsCollectionDbHelper_RemoveCollection", params("TransactionKey", String.valueOf(transactionKey)));
    }

    /** Marks a saved return transaction cancelled. */
    public void cancelTransaction(int transactionKey) {
        run("clsCollectionDbHelper_CancelTransaction", params("TransactionKey", String.valueOf(transactionKey)));
    }

    /** Deletes a pending order. */
    public void deleteOrder(int orderId) {
        run("clsCollectionDbHelper_DeleteOrder", params("OrderID", String.valueOf(orderId)));
    }

    /** Deletes a saved transaction (header and lines). */
    public void deleteTransaction(int transactionKey) {
        run("clsCollectionDbHelper_DeleteTransaction", params("TransactionKey", String.valueOf(transactionKey)));
    }
}
