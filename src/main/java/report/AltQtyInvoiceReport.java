package report;

import android.content.Context;

import app.util.ErrorLogger;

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
        StringBuilder sb = new StringBuilder();
        try {
            appendHeader(sb, header, documentType, String.format(Locale.US, "%-9s%-20s%6s%9s%9s%11s", "Code", "Description", "Qty", "Alt Qty", "Price", "Amount"), lineSeparator);

            double gross = 0, discount = 0, tax = 0, net = 0;
            for (LineItem item : items) {
                // Free goods show FREE instead of a price and add nothing to the totals
                boolean free = item.isFreeGood == 1;
                double lineGross = free ? 0 : item.itemPrice * item.itemQuantity;
                double lineNet = free ? 0 : item.netAmount;
                sb.append(String.format(Locale.US, "%-9s%-20s%6s%9s%9.2f%11.2f", cut(item.itemCode, 8), cut(item.itemDescription, 19), qty(item.itemQuantity), qty(item.alternativeQty), free ? 0 : item.itemPrice, lineNet)).append(lineSeparator);
                gross += lineGross;
                discount += free ? 0 : item.itemTotalPromotion * item.itemQuantity;
                tax += item.itemExciseTax * item.itemQuantity;
                net += lineNet;
            }
            appendAmounts(sb, gross, discount, tax, net, lineSeparator);
            appendWordsAndSigns(sb, net, lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, AltQtyInvoiceReport.class.getSimpleName());
        }
        return sb.toString();
    }
}
