package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import order.OrderData;

/**
 * Promotions of the order being taken. Item promotions come from RtItemPromotion (ItemCode,
 * TransactionType, BuyQuantity, FreeQuantity, DiscountAmount): every full BuyQuantity ordered earns
 * FreeQuantity free units and DiscountAmount of discount. Promotion quota taken while ordering is kept
 * in RtCustomerPromotionQuota.PromotionApplied until the session ends.
 */
public class OrderSession {

    private final Context context;

    public OrderSession(Context context) {
        this.context = context;
        SettingsStore.setContext(context);
    }

    /** Ends the session without keeping it: the current customer's applied promotion quota goes back to 0. */
    public void clear() {
        try {
            SettingsStore.getDatabase(context).execSQL("UPDATE RtCustomerPromotionQuota SET PromotionApplied = 0 WHERE CustomerID = ?",
                    new Object[]{CustomerInfo.getCustomerId()});
        } catch (Exception e) {
            ErrorLogger.logError("clear", e, OrderSession.class.getSimpleName());
        }
    }

    public void endSession() {
        clear();
    }

    public void reset() {
        clear();
    }

    public void discard() {
        clear();
    }

    public void release() {
        clear();
    }

    /** Times the promotion's BuyQuantity fits in quantity (0 without a promotion row). */
    private int[] promotion(int transactionType, String itemCode, double quantity) {
        Cursor cursor = null;
        try {
            cursor = SettingsStore.getDatabase(context).rawQuery("SELECT BuyQuantity, FreeQuantity, DiscountAmount FROM RtItemPromotion WHERE ItemCode = ? AND TransactionType = ?",
                    new String[]{itemCode, String.valueOf(transactionType)});
            if (cursor != null && cursor.moveToFirst() && cursor.getDouble(0) > 0) {
                int times = (int) Math.floor(quantity / cursor.getDouble(0));
                return new int[]{times * cursor.getInt(1), (int) (times * cursor.getDouble(2))};
            }
        } catch (Exception e) {
            ErrorLogger.logError("promotion", e, OrderSession.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return new int[]{0, 0};
    }

    /** Free units the ordered quantity of the item earns for the transaction type. */
    public int getFreeQty(int transactionType, OrderData.OrderItem item) {
        return promotion(transactionType, item.getItemCode(), item.getOrderQty())[0];
    }

    /** Discount the item's quantity earns on a sales order (transaction type 1). */
    public int calculatePromotionDiscount(String customerCode, OrderData.OrderItem item) {
        return promotion(1, item.getItemCode(), item.getQuantity())[1];
    }
}
