package report;

import android.content.Context;

import app.util.ErrorLogger;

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
        StringBuilder sb = new StringBuilder();
        try {
            appendHeader(sb, header, documentType, String.format(Locale.US, "%-9s%-20s%5s%8s%7s%6s%7s%10s", "Code", "Description", "Qty", "Price", "Disc", "Tax%", "Tax", "Amount"), lineSeparator);

            double gross = 0, discount = 0, tax = 0, net = 0;
            for (LineItem item : items) {
                // Free goods show FREE instead of a price and add nothing to the totals
                boolean free = item.isFreeGood == 1;
                double lineGross = free ? 0 : item.itemPrice * item.itemQuantity;
                double lineNet = free ? 0 : item.netAmount;
                sb.append(String.format(Locale.US, "%-9s%-20s%5s%8.2f%7.2f%6.2f%7.2f%10.2f", cut(item.itemCode, 8), cut(item.itemDescription, 19), qty(item.itemQuantity), free ? 0 : item.itemPrice, free ? 0 : item.itemTotalPromotion, item.taxPercentage, item.itemExciseTax, lineNet)).append(lineSeparator);
                gross += lineGross;
                discount += free ? 0 : item.itemTotalPromotion * item.itemQuantity;
                tax += item.itemExciseTax * item.itemQuantity;
                net += lineNet;
            }
            appendAmounts(sb, gross, discount, tax, net, lineSeparator);
            appendWordsAndSigns(sb, net, lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, DetailedInvoiceReport.class.getSimpleName());
        }
        return sb.toString();
    }
}
