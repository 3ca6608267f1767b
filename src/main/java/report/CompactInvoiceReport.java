package report;

import android.content.Context;

import app.util.ErrorLogger;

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
        StringBuilder sb = new StringBuilder();
        try {
            appendHeader(sb, header, documentType, String.format(Locale.US, "%-24s%6s%10s", "Description", "Qty", "Amount"), lineSeparator);

            double gross = 0, discount = 0, tax = 0, net = 0;
            for (LineItem item : items) {
                // Free goods show FREE instead of a price and add nothing to the totals
                boolean free = item.isFreeGood == 1;
                double lineGross = free ? 0 : item.itemPrice * item.itemQuantity;
                double lineNet = free ? 0 : item.netAmount;
                sb.append(String.format(Locale.US, "%-24s%6s%10.2f", cut(item.itemCode + " " + item.itemDescription, 23), qty(item.itemQuantity), lineNet)).append(lineSeparator);
                gross += lineGross;
                discount += free ? 0 : item.itemTotalPromotion * item.itemQuantity;
                tax += item.itemExciseTax * item.itemQuantity;
                net += lineNet;
            }
            appendAmounts(sb, gross, discount, tax, net, lineSeparator);
            appendWordsAndSigns(sb, net, lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, CompactInvoiceReport.class.getSimpleName());
        }
        return sb.toString();
    }
}
