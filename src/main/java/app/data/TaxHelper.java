package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.invoice.inventory.InvoiceManager;
import app.util.ErrorLogger;
import order.OrderData;

/**
 * Tax rates and tax totals of the lines being entered.
 */
public class TaxHelper {

    public Context context;

    public TaxHelper(Context context) {
        this.context = context;
    }

    public static TaxHelper getInstance(Context context) {
        return new TaxHelper(context);
    }

    public final DatabaseHelper getDb() {
        return ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
    }

    // Row of RtTaxRate with TaxPercentage, FixedAmount and ApplyTaxOn; the caller closes it
    public Cursor getTaxRateCursor(int taxCode, int taxGroupId) {
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT TaxPercentage, FixedAmount, ApplyTaxOn FROM RtTaxRate WHERE TaxCode = ? AND TaxGroupID = ?",
                    new String[]{String.valueOf(taxCode), String.valueOf(taxGroupId)});
        } catch (Exception e) {
            ErrorLogger.logError("getTaxRateCursor", e, TaxHelper.class.getSimpleName());
        }
        return cursor;
    }

    // Fixed tax base of the item, 0 when it has none
    public double getFixedTax(int itemNumber) {
        double value = 0;
        try {
            Cursor cursor = getDb().rawQuery("SELECT FixedTaxBase FROM RtItemFixedTax WHERE ItemNumber = ?",
                    new String[]{String.valueOf(itemNumber)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getDouble(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("getFixedTax", e, TaxHelper.class.getSimpleName());
        }
        return value;
    }

    /**
     * Sums the tax of the lines of the given item type (1 sales, 2 returns, 3 exchange) of the
     * invoice being totalled (transaction type 2): the non-free lines InvoiceManager gathered.
     */
    public double getTaxTotal(int transactionType, int itemType) {
        double total = 0;
        try {
            if (transactionType != 2) {
                return 0;
            }
            for (OrderData.OrderItem line : InvoiceManager.allItems) {
                if (line.getItemType().equals(String.valueOf(itemType)) && line.getQuantity() > 0) {
                    total = total + line.getTaxAmount1();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("getTaxTotal", e, TaxHelper.class.getSimpleName());
        }
        return total;
    }
}
