package report;

import app.report.OrderReportBuilder8;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the plain-text sales receipt of the summary format, 48 characters wide with CRLF line
 * ends: document header, one row per item, then the totals read from the transaction header.
 */
public class ReceiptTextBuilder extends TextReport {

    public String lineSeparator = "\r\n";

    public ReceiptTextBuilder() {
        super(48);
    }

    public String createReport(Map<String, String> header, ArrayList<OrderReportBuilder8.ItemLine> items) {
        StringBuilder sb = new StringBuilder();
        sb.append(center("SALES RECEIPT")).append(lineSeparator);
        sb.append(rule('=')).append(lineSeparator);
        sb.append("Receipt No : ").append(value(header, "DocumentPrefix")).append("-")
                .append(value(header, "DocumentNumber")).append(lineSeparator);
        sb.append("Customer   : ").append(value(header, "CustomerID")).append(lineSeparator);
        sb.append("Route      : ").append(value(header, "RouteNumber")).append(lineSeparator);
        sb.append("Date       : ").append(value(header, "FiscalDate")).append(lineSeparator);
        sb.append(rule('-')).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-10s%-16s%6s%8s%8s", "Code", "Description", "Qty", "Price", "Amount"))
                .append(lineSeparator);
        sb.append(rule('-')).append(lineSeparator);

        double total = 0;
        double totalQty = 0;
        for (OrderReportBuilder8.ItemLine item : items) {
            String description = item.getDescription() == null ? "" : item.getDescription();
            // Free goods print with a zero price and amount
            boolean free = item.getFreeFlag() == 1;
            double price = free ? 0 : item.getUnitPrice();
            double amount = free ? 0 : item.getAmount();
            sb.append(String.format(Locale.US, "%-10s%-16s%6s%8.2f%8.2f",
                    cut(item.getCode(), 9), cut(description, 15), qty(item.getQuantity()), price, amount))
                    .append(lineSeparator);
            total += amount;
            totalQty += item.getQuantity();
        }
        sb.append(rule('-')).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-32s%16s", "Total Quantity", qty(totalQty))).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-32s%16.2f", "Total Amount", total)).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-32s%16.2f", "Total Tax", number(header, "TotalTaxes"))).append(lineSeparator);
        sb.append(String.format(Locale.US, "%-32s%16.2f", "Net Amount", number(header, "BalanceDueAmount"))).append(lineSeparator);
        sb.append(rule('=')).append(lineSeparator);
        sb.append(center("Thank you")).append(lineSeparator);
        return sb.toString();
    }
}
