package report;

import android.content.Context;

import app.util.ErrorLogger;
import order.OrderData;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the order document that shows each item's unit cost beside its price, 64 characters wide
 * with CRLF line ends, then the totals and the amount in words.
 */
public class UnitCostOrderReport extends TextReport {

    public static final int WIDTH = 64;
    public String lineSeparator = "\r\n";

    public UnitCostOrderReport() {
        super(WIDTH);
    }

    public String createReport(Context context, ArrayList<OrderData.OrderItem> items, Map<String, String> header, int documentType) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(center(documentType == 2 || documentType == 10 ? "SALES INVOICE" : "SALES ORDER")).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            sb.append("Document No : ").append(value(header, "DocumentPrefix")).append("-").append(value(header, "DocumentNumber")).append(lineSeparator);
            sb.append("Customer    : ").append(value(header, "CustomerID")).append(lineSeparator);
            sb.append("Date        : ").append(value(header, "FiscalDate")).append(lineSeparator);
            sb.append(rule('-')).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-9s%-19s%6s%10s%9s%11s", "Code", "Description", "Qty", "Unit Cost", "Price", "Amount")).append(lineSeparator);
            sb.append(rule('-')).append(lineSeparator);
            double cost = 0, tax = 0, net = 0;
            for (OrderData.OrderItem item : items) {
                // Free goods show a zero price and add nothing to the totals
                boolean free = item.getIsFreeGood() == 1;
                double lineNet = free ? 0 : item.getNetAmount();
                sb.append(String.format(Locale.US, "%-9s%-19s%6s%10.2f%9.2f%11.2f", cut(item.getItemCode(), 8),
                        cut(item.getItemDescription(), 18), qty(item.getItemQuantity()), item.getUnitCost(),
                        free ? 0 : item.getItemPrice(), lineNet)).append(lineSeparator);
                cost += item.getUnitCost() * item.getItemQuantity();
                tax += item.getItemTaxAmount();
                net += lineNet;
            }
            sb.append(rule('-')).append(lineSeparator);
            sb.append(row("Total Cost", cost)).append(lineSeparator);
            sb.append(row("Tax", tax)).append(lineSeparator);
            sb.append(row("Net Amount", net)).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            sb.append("Amount in words: ").append(amountInWords(net)).append(lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, UnitCostOrderReport.class.getSimpleName());
        }
        return sb.toString();
    }
}
