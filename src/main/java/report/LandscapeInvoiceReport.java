package report;

import android.content.Context;

import app.util.ErrorLogger;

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
        StringBuilder sb = new StringBuilder();
        try {
            appendHeader(sb, header, documentType, String.format(Locale.US, "%-10s%-26s%-6s%6s%8s%8s%6s%10s", "Code", "Description", "UOM", "Qty", "Price", "Disc", "Tax%", "Amount"), lineSeparator);

            double gross = 0, discount = 0, tax = 0, net = 0;
            for (LineItem item : items) {
                // Free goods show FREE instead of a price and add nothing to the totals
                boolean free = item.isFreeGood == 1;
                double lineGross = free ? 0 : item.itemPrice * item.itemQuantity;
                double lineNet = free ? 0 : item.netAmount;
                sb.append(String.format(Locale.US, "%-10s%-26s%-6s%6s%8.2f%8.2f%6.2f%10.2f", cut(item.itemCode, 9), cut(item.itemDescription, 25), cut(item.unitsOfMeasure, 5), qty(item.itemQuantity), free ? 0 : item.itemPrice, free ? 0 : item.itemTotalPromotion, item.taxPercentage, lineNet)).append(lineSeparator);
                gross += lineGross;
                discount += free ? 0 : item.itemTotalPromotion * item.itemQuantity;
                tax += item.itemExciseTax * item.itemQuantity;
                net += lineNet;
            }
            appendAmounts(sb, gross, discount, tax, net, lineSeparator);
            appendWordsAndSigns(sb, net, lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, LandscapeInvoiceReport.class.getSimpleName());
        }
        return sb.toString();
    }
}
