package report;

import android.content.Context;

import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the invoice of weighed goods, 64 characters wide: header, one row per item with its
 * weight, then totals with the total weight and the amount in words.
 */
public class WeightInvoiceReport extends InvoiceTextReport {

    public static final int WIDTH = 64;
    public String lineSeparator = "\r\n";

    public WeightInvoiceReport() {
        super(WIDTH);
    }

    public String createReport(Context context, ArrayList<LineItem> items, Map<String, String> header, int documentType) {
        StringBuilder sb = new StringBuilder();
        try {
            appendHeader(sb, header, documentType, items, String.format(Locale.US, "%-9s%-20s%6s%9s%9s%11s", "Code", "Description", "Qty", "Weight", "Price", "Amount"), lineSeparator);

            double gross = 0, discount = 0, tax = 0, net = 0; double weight = 0;
            int sign = sign(items);
            for (LineItem item : items) {
                // Free goods show a zero price and add nothing to the totals
                boolean free = item.isFreeGood == 1;
                double lineGross = free ? 0 : item.itemPrice * item.itemQuantity;
                double lineNet = free ? 0 : item.netAmount;
                sb.append(String.format(Locale.US, "%-9s%-20s%6s%9.2f%9.2f%11.2f", cut(item.itemCode, 8), cut(item.itemDescription, 19), qty(item.itemQuantity), item.itemWeight, free ? 0 : item.itemPrice, lineNet)).append(lineSeparator);
                gross += sign * lineGross;
                discount += free ? 0 : sign * item.itemTotalPromotion * item.itemQuantity;
                tax += free ? 0 : sign * item.itemExciseTax * item.itemQuantity;
                net += sign * lineNet;
                weight += item.itemWeight;
            }
            // The net amount due includes the tax
            net += tax;
            sb.append(rule('-')).append(lineSeparator);
            sb.append(row("Gross Amount", gross)).append(lineSeparator);
            sb.append(row("Discount", discount)).append(lineSeparator);
            sb.append(row("Tax", tax)).append(lineSeparator);
            sb.append(row("Total Weight", weight)).append(lineSeparator);
            sb.append(row("Net Amount", net)).append(lineSeparator);
            appendWordsAndSigns(sb, net, lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, WeightInvoiceReport.class.getSimpleName());
        }
        return sb.toString();
    }
}
