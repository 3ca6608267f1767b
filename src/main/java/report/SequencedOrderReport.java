package report;

import android.content.Context;

import app.util.ErrorLogger;
import order.OrderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the order document with the items in their sequence-number order (items without a
 * number last), each with its barcode, 64 characters wide with CRLF line ends, then the totals and
 * the amount in words.
 */
public class SequencedOrderReport extends TextReport {

    public static final int WIDTH = 64;
    public String lineSeparator = "\r\n";

    public SequencedOrderReport() {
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
            sb.append(String.format(Locale.US, "%-5s%-9s%-19s%6s%10s%15s", "Seq", "Code", "Description", "Qty", "Price", "Amount")).append(lineSeparator);
            sb.append(rule('-')).append(lineSeparator);
            ArrayList<OrderData.OrderItem> sorted = new ArrayList<OrderData.OrderItem>(items);
            Collections.sort(sorted, new Comparator<OrderData.OrderItem>() {
                @Override
                public int compare(OrderData.OrderItem a, OrderData.OrderItem b) {
                    return Integer.compare(sequence(a), sequence(b));
                }
            });
            double tax = 0, net = 0;
            for (OrderData.OrderItem item : sorted) {
                // Free goods show a zero price and add nothing to the totals
                boolean free = item.getIsFreeGood() == 1;
                double lineNet = free ? 0 : item.getNetAmount();
                sb.append(String.format(Locale.US, "%-5s%-9s%-19s%6s%10.2f%15.2f", cut(item.getSequenceNumber(), 4),
                        cut(item.getItemCode(), 8), cut(item.getItemDescription(), 18), qty(item.getItemQuantity()),
                        free ? 0 : item.getItemPrice(), lineNet)).append(lineSeparator);
                if (item.getEanNumber() != null && item.getEanNumber().length() > 0) {
                    sb.append("     EAN ").append(item.getEanNumber()).append(lineSeparator);
                }
                tax += free ? 0 : item.getItemExciseTax() * item.getItemQuantity();
                net += lineNet;
            }
            sb.append(rule('-')).append(lineSeparator);
            sb.append(row("Tax", tax)).append(lineSeparator);
            sb.append(row("Net Amount", net)).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            sb.append("Amount in words: ").append(amountInWords(net)).append(lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, SequencedOrderReport.class.getSimpleName());
        }
        return sb.toString();
    }

    // Items without a numeric sequence number sort last
    public int sequence(OrderData.OrderItem item) {
        try {
            return Integer.parseInt(item.getSequenceNumber().trim());
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
