package report;

import android.content.Context;

import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the paged invoice for the Zebra receipt printer as ZPL text fields, 48 characters a line:
 * the document header is repeated on every page of {@link #ITEMS_PER_PAGE} items, the totals and
 * the amount in words follow the last page. getPrintMode gives the label length (in dots) that the
 * receipt printer needs for the document just built.
 */
public class PagedInvoiceReport extends InvoiceTextReport {

    public static final int WIDTH = 48;
    public static final int ITEMS_PER_PAGE = 20;
    // Dots between two printed lines and the margin below the last one
    public static final int LINE_HEIGHT = 25;
    public static final int BOTTOM_MARGIN = 50;

    public int printMode = 0;
    public ArrayList<String> lines = new ArrayList<String>();

    public PagedInvoiceReport() {
        super(WIDTH);
    }

    public String createReport(Context context, ArrayList<LineItem> items, Map<String, String> header) {
        lines = new ArrayList<String>();
        try {
            int pageCount = Math.max(1, (items.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
            double gross = 0, discount = 0, tax = 0, net = 0;
            for (int page = 1; page <= pageCount; page++) {
                lines.add(center("SALES INVOICE"));
                lines.add("Invoice No: " + value(header, "DocumentPrefix") + "-" + value(header, "DocumentNumber"));
                lines.add("Customer  : " + value(header, "CustomerID"));
                lines.add("Date      : " + value(header, "FiscalDate"));
                lines.add(String.format(Locale.US, "%-38s%10s", "", "Page " + page + " of " + pageCount));
                lines.add(rule('-'));
                lines.add(String.format(Locale.US, "%-22s%6s%9s%11s", "Item", "Qty", "Price", "Amount"));
                lines.add(rule('-'));
                int last = Math.min(items.size(), page * ITEMS_PER_PAGE);
                for (int i = (page - 1) * ITEMS_PER_PAGE; i < last; i++) {
                    LineItem item = items.get(i);
                    // Free goods show a zero price and add nothing to the totals
                    boolean free = item.isFreeGood == 1;
                    double lineNet = free ? 0 : item.netAmount;
                    lines.add(String.format(Locale.US, "%-22s%6s%9.2f%11.2f",
                            cut(item.itemCode + " " + item.itemDescription, 21), qty(item.itemQuantity),
                            free ? 0 : item.itemPrice, lineNet));
                    gross += free ? 0 : item.itemPrice * item.itemQuantity;
                    discount += free ? 0 : item.itemTotalPromotion * item.itemQuantity;
                    tax += free ? 0 : item.itemExciseTax * item.itemQuantity;
                    net += lineNet;
                }
                lines.add(rule('-'));
            }
            // The net amount due includes the tax
            net += tax;
            lines.add(row("Gross Amount", gross));
            lines.add(row("Discount", discount));
            lines.add(row("Tax", tax));
            lines.add(row("Net Amount", net));
            lines.add(cut("Amount in words: " + amountInWords(net), WIDTH));
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, PagedInvoiceReport.class.getSimpleName());
        }
        printMode = lines.size() * LINE_HEIGHT + BOTTOM_MARGIN;
        return zplFields(lines, LINE_HEIGHT);
    }

    public int getPrintMode() {
        return printMode;
    }
}
