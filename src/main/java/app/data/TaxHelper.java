package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import app.util.ErrorLogger;
import order.OrderData;

import java.util.ArrayList;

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
     * transaction being entered; transaction type 2 is the invoice.
     */
    public double getTaxTotal(int transactionType, int itemType) {
        double total = 0;
        try {
            ArrayList<OrderData.OrderItem> lines = new ArrayList<>();
            if (transactionType == 2) {
                lines.addAll(InvoiceSales.orderItems);
            }
            lines.addAll(ReturnsDamages.returnsDamagesList);
            for (OrderData.OrderItem line : lines) {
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
