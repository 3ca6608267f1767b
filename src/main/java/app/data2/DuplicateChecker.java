package app.data2;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Keeps the fulfilment documents (RtSOFHeader/RtSOFDetail) in step with the orders taken on
 * them: a document is taken by the order whose TransactionKey it holds.
 */
public class DuplicateChecker {
    public XnappPreSalesMain app;

    public DuplicateChecker(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * True when the item already has a fulfilled quantity on the document.
     */
    public boolean contains(String internalDocumentNo, String itemNumber) {
        return count("SELECT COUNT(*) FROM RtSOFDetail WHERE InternalDocumentNo = ? AND ItemNumber = ? AND FulfillQuantity > 0",
                new String[]{internalDocumentNo, itemNumber}) > 0;
    }

    /**
     * True when a document is taken by more than one order.
     */
    public boolean hasDuplicates() {
        return count("SELECT COUNT(*) FROM (SELECT DocumentPrefix, DocumentNumber FROM RtSOFHeader WHERE TransactionKey > 0"
                + " GROUP BY DocumentPrefix, DocumentNumber HAVING COUNT(DISTINCT TransactionKey) > 1)", null) > 0;
    }

    /**
     * A cancelled fulfilment: the document's fulfilled quantities are cleared and it is free again.
     */
    public void revertFulfilment(int transactionKey) {
        try {
            app.dbHelper.execSQL("UPDATE RtSOFDetail SET FulfillQuantity = 0 WHERE InternalDocumentNo IN"
                    + " (SELECT InternalDocumentNo FROM RtSOFHeader WHERE TransactionKey = ?)", new Object[]{transactionKey});
            revertOrder(transactionKey);
        } catch (Exception ex) {
            ErrorLogger.logError("revertFulfilment", ex, DuplicateChecker.class.getSimpleName());
        }
    }

    /**
     * A cancelled order: the documents it took are free again.
     */
    public void revertOrder(int transactionKey) {
        try {
            app.dbHelper.execSQL("UPDATE RtSOFHeader SET TransactionKey = 0 WHERE TransactionKey = ?", new Object[]{transactionKey});
        } catch (Exception ex) {
            ErrorLogger.logError("revertOrder", ex, DuplicateChecker.class.getSimpleName());
        }
    }

    private int count(String sql, String[] args) {
        Cursor c = null;
        try {
            c = app.dbHelper.rawQuery(sql, args);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("count", ex, DuplicateChecker.class.getSimpleName());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }
}
