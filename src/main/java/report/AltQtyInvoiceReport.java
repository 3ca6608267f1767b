package report;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the invoice that shows each item in its sales unit and its alternative unit, 64
 * characters wide, then totals and the amount in words.
 */
public class AltQtyInvoiceReport extends InvoiceTextReport {

    public static final int WIDTH = 64;
    public String lineSeparator = "\r\n";

    public AltQtyInvoiceReport() {
        super(WIDTH);
    }

    public String createReport(Context context, ArrayList<LineItem> items, Map<String, String> header, int documentType) {
        return buildReport(items, header, documentType, String.format(Locale.US, "%-9s%-20s%6s%9s%9s%11s", "Code", "Description", "Qty", "Alt Qty", "Price", "Amount"),
                (item, free, lineNet) -> String.format(Locale.US, "%-9s%-20s%6s%9s%9.2f%11.2f", cut(item.itemCode, 8), cut(item.itemDescription, 19), qty(item.itemQuantity), qty(item.alternativeQty), free ? 0 : item.itemPrice, lineNet), lineSeparator);
    }
}
