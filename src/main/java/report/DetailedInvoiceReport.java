package report;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the detailed invoice, 72 characters wide: header, one row per item with price,
 * discount, tax rate and tax amount, then totals and the amount in words.
 */
public class DetailedInvoiceReport extends InvoiceTextReport {

    public static final int WIDTH = 72;
    public String lineSeparator = "\r\n";

    public DetailedInvoiceReport() {
        super(WIDTH);
    }

    public String createReport(Context context, ArrayList<LineItem> items, Map<String, String> header, int documentType) {
        return buildReport(items, header, documentType, String.format(Locale.US, "%-9s%-20s%5s%8s%7s%6s%7s%10s", "Code", "Description", "Qty", "Price", "Disc", "Tax%", "Tax", "Amount"),
                (item, free, lineNet) -> String.format(Locale.US, "%-9s%-20s%5s%8.2f%7.2f%6.2f%7.2f%10.2f", cut(item.itemCode, 8), cut(item.itemDescription, 19), qty(item.itemQuantity), free ? 0 : item.itemPrice, free ? 0 : item.itemTotalPromotion, item.taxPercentage, item.itemExciseTax, lineNet), lineSeparator);
    }
}
