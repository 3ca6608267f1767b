package report;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the landscape invoice, 80 characters wide: header, one row per item with unit, price,
 * discount and tax rate, then totals and the amount in words.
 */
public class LandscapeInvoiceReport extends InvoiceTextReport {

    public static final int WIDTH = 80;
    public String lineSeparator = "\r\n";

    public LandscapeInvoiceReport() {
        super(WIDTH);
    }

    public String createReport(Context context, ArrayList<LineItem> items, Map<String, String> header, int documentType) {
        return buildReport(items, header, documentType, String.format(Locale.US, "%-10s%-26s%-6s%6s%8s%8s%6s%10s", "Code", "Description", "UOM", "Qty", "Price", "Disc", "Tax%", "Amount"),
                (item, free, lineNet) -> String.format(Locale.US, "%-10s%-26s%-6s%6s%8.2f%8.2f%6.2f%10.2f", cut(item.itemCode, 9), cut(item.itemDescription, 25), cut(item.unitsOfMeasure, 5), qty(item.itemQuantity), free ? 0 : item.itemPrice, free ? 0 : item.itemTotalPromotion, item.taxPercentage, lineNet), lineSeparator);
    }
}
