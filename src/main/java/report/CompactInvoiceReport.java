package report;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the compact invoice, 40 characters wide: header, one row per item with quantity and
 * amount, then totals and the amount in words.
 */
public class CompactInvoiceReport extends InvoiceTextReport {

    public static final int WIDTH = 40;
    public String lineSeparator = "\r\n";

    public CompactInvoiceReport() {
        super(WIDTH);
    }

    public String createReport(Context context, ArrayList<LineItem> items, Map<String, String> header, int documentType) {
        return buildReport(items, header, documentType, String.format(Locale.US, "%-24s%6s%10s", "Description", "Qty", "Amount"),
                (item, free, lineNet) -> String.format(Locale.US, "%-24s%6s%10.2f", cut(item.itemCode + " " + item.itemDescription, 23), qty(item.itemQuantity), lineNet), lineSeparator);
    }
}
