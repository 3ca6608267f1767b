package app.data;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import app.util.ErrorLogger;

/**
 * Messages and promotion look-ups shared by the order, invoice and report screens: server messages
 * (RtMessages), promotion items, lines, quotas (RtPromotionItems, RtPromoDetail, RtPromotionControl,
 * RtCustomerPromotionQuota) and order status changes (RtSOFHeader, RtCstTrnHeader).
 */
public class MessageHelper {

    private static DatabaseHelper db(Context context) {
        return SettingsStore.getDatabase(context);
    }

    private static Cursor query(Context context, String sql, String[] args) {
        try {
            return db(context).rawQuery(sql, args);
        } catch (Exception e) {
            ErrorLogger.logError("query", e, MessageHelper.class.getSimpleName());
            return null;
        }
    }

    private static void exec(Context context, String sql, Object[] args) {
        try {
            db(context).execSQL(sql, args);
        } catch (Exception e) {
            ErrorLogger.logError("exec", e, MessageHelper.class.getSimpleName());
        }
    }

    private static double scalar(Context context, String sql, String[] args, double none) {
        Cursor cursor = query(context, sql, args);
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getDouble(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return none;
    }

    /** Shows a message to the user. */
    public static void showMessage(Context context, String message) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before a collection is removed: puts the amounts it paid back on the customer's open invoices
     * (RtPendingInvoice.BalanceAmount from RtARDetail.PaidAmount of that transaction).
     */
    public static void showMessage(Context context, double transactionKey, String customerCode) {
        exec(context, "UPDATE RtPendingInvoice SET BalanceAmount = BalanceAmount + COALESCE((SELECT SUM(A.PaidAmount) FROM RtARDetail AS A "
                        + "WHERE A.TransactionKey = ? AND A.InvoiceNumber = RtPendingInvoice.InvoiceNumber), 0) "
                        + "WHERE CustomerID IN (SELECT CustomerID FROM RtCustomer WHERE CustomerCode = ?)",
                new Object[]{transactionKey, customerCode});
    }

    /** Marks a sent order as cancelled (TransactionKey -1 on its fulfilment header). */
    public static void cancelOrder(Context context, int orderId, String customerCode) {
        exec(context, "UPDATE RtSOFHeader SET TransactionKey = -1 WHERE InternalDocumentNo = ? "
                        + "AND CustomerID IN (SELECT CustomerID FROM RtCustomer WHERE CustomerCode = ?)",
                new Object[]{String.valueOf(orderId), customerCode});
    }

    /** Item codes a promotion plan is limited to (column ItemCode); no rows means every item. */
    public static Cursor getPromotionItems(Context context, int promotionPlanNumber) {
        return query(context, "SELECT ItemCode FROM RtPromotionItems WHERE PromotionPlanNumber = ?",
                new String[]{String.valueOf(promotionPlanNumber)});
    }

    /** Promotion lines of a document (by number and prefix) with their plan descriptions. */
    public static Cursor getPromotionCursor(Context context, int documentNumber, String documentPrefix) {
        return query(context, "SELECT P.PromotionPlanNumber, COALESCE(C.PromotionDescription, '') AS PromotionDescription, P.PromotionAmount, P.PromotionQuantity "
                        + "FROM RtPromoDetail AS P INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = P.RouteKey AND H.VisitKey = P.VisitKey AND H.TransactionKey = P.TransactionKey "
                        + "LEFT OUTER JOIN RtPromotionControl AS C ON C.PromotionPlanNumber = P.PromotionPlanNumber "
                        + "WHERE H.DocumentNumber = ? AND H.DocumentPrefix = ? ORDER BY P.PromotionPlanNumber",
                new String[]{String.valueOf(documentNumber), documentPrefix});
    }

    /** Sets a saved transaction of the customer back to "to send" (TransmitIndicator 0). */
    public static void updateTransactionStatus(Context context, int transactionKey, int customerId) {
        exec(context, "UPDATE RtCstTrnHeader SET TransmitIndicator = 0 WHERE RouteKey = ? AND TransactionKey = ? AND CustomerID = ?",
                new Object[]{RouteSession.getRouteKey(), transactionKey, customerId});
    }

    /** After the location quota was refreshed: the promotion quota applied on the device starts again at 0. */
    public static void resetPromotionQuota(Context context) {
        exec(context, "UPDATE RtCustomerPromotionQuota SET PromotionApplied = 0", new Object[]{});
    }

    /** Removes the server messages kept on the device. */
    public static void clearMessages(Context context) {
        exec(context, "DELETE FROM RtMessages", new Object[]{});
    }

    /** Keeps a message the server sent (RtMessages). */
    public static void processResponse(Context context, String message) {
        exec(context, "INSERT INTO RtMessages (MessageText, ReceivedOn) VALUES (?, datetime('now', 'localtime'))", new Object[]{message});
    }

    /** Minimum SKU count of a promotion detail (RtPromotionDetail.MinSKU), 0 when none. */
    public static double getMinSkuValue(Context context, int promotionPlanNumber, int promotionDetailId) {
        return scalar(context, "SELECT MinSKU FROM RtPromotionDetail WHERE PromotionPlanNumber = ? AND PromotionDetailID = ?",
                new String[]{String.valueOf(promotionPlanNumber), String.valueOf(promotionDetailId)}, 0);
    }

    /**
     * Quota left on a promotion plan for the customer: PromotionQuota less PromotionAchieved (server) and
     * PromotionApplied (this device) of its RtCustomerPromotionQuota row (by customer and quota code);
     * -1 when the customer has no quota row.
     */
    public static double getRemainingQuota(Context context, int promotionPlanNumber, int customerId, String quotaCode) {
        return scalar(context, "SELECT PromotionQuota - COALESCE(PromotionAchieved, 0) - COALESCE(PromotionApplied, 0) FROM RtCustomerPromotionQuota WHERE PromotionPlanNumber = ? AND CustomerID = ? AND COALESCE(PromotionQuotaCode, '') = COALESCE(?, '')",
                new String[]{String.valueOf(promotionPlanNumber), String.valueOf(customerId), quotaCode}, -1);
    }
}
