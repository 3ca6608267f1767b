package report;

import app.report.OrderReportBuilder8;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the plain-text sales receipt of the summary format, 48 characters wide with CRLF line
 * ends: document header, one row per item, then the totals read from the transaction header.
 */
public class ReceiptTextBuilder {

    public String lineSeparator = "\r\n";

    public String createReport(Map<String, String> header, ArrayList<OrderReportBuilder8.ItemLine> items) {
        StringBuilder sb = new StringBuilder();
        sb.append(center("SALES RECEIPT")).append(lineSeparator);
        sb.append(repeat('=')).append(lineSeparator);
        sb.append("Receipt No : ").append(value(header, "DocumentPrefix")).append("-")
                .append(value(header, "DocumentNumber")).append(lineSeparator);
        sb.append("Customer   : ").append(value(header, "CustomerID")).append(lineSeparator);
        sb.append("Route      : ").append(value(header, "RouteNumber")).append(lineSeparator);
        sb.append("Date       : ").append(value(header, "FiscalDate")).append(lineSeparator);
        sb.append(repeat('-')).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-10s%-16s%6s%8s%8s", "Code", "Description", "Qty", "Price", "Amount"))
                .append(lineSeparator);
        sb.append(repeat('-')).append(lineSeparator);

        double total = 0;
        double totalQty = 0;
        for (OrderReportBuilder8.ItemLine item : items) {
            String description = item.getDescription() == null ? "" : item.getDescription();
            // Free goods print with a zero price and amount
            boolean free = item.getFreeFlag() == 1;
            double price = free ? 0 : item.getUnitPrice();
            double amount = free ? 0 : item.getAmount();
            sb.append(String.format(Locale.US, "%-10s%-16s%6s%8.2f%8.2f",
                    cut(item.getCode(), 9), cut(description, 15), formatQty(item.getQuantity()), price, amount))
                    .append(lineSeparator);
            total += amount;
            totalQty += item.getQuantity();
        }
        sb.append(repeat('-')).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-32s%16s", "Total Quantity", formatQty(totalQty))).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-32s%16.2f", "Total Amount", total)).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-32s%16.2f", "Total Tax", number(header, "TotalTaxes"))).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-32s%16.2f", "Net Amount", number(header, "BalanceDueAmount"))).append(lineSeparator);
        sb.append(repeat('=')).append(lineSeparator);
        sb.append(center("Thank you")).append(lineSeparator);
        return sb.toString();
    }

    private String value(Map<String, String> header, String key) {
        String v = header.get(key);
        return v == null ? "" : v;
    }

    private double number(Map<String, String> header, String key) {
        try {
            return Double.parseDouble(header.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private String formatQty(double qty) {
        return qty == Math.floor(qty) ? String.valueOf((long) qty) : String.format(Locale.US, "%.2f", qty);
    }

    private String cut(String text, int width) {
        if (text == null) {
            return "";
        }
        return text.length() > width ? text.substring(0, width) : text;
    }

    private String center(String text) {
        int pad = (48 - text.length()) / 2;
        return String.format("%" + (pad + text.length()) + "s", text);
    }

    private String repeat(char c) {
        return new String(new char[48]).replace('\0', c);
    }
}
