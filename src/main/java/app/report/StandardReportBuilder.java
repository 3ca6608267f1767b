package app.report;

import android.content.Context;

import app.data.CategoryQueries;
import app.util.ErrorLogger;
import app.util.NumberWords2;

import java.util.HashMap;
import java.util.Locale;

/**
 * Builds the standard collection receipt as plain text, 48 characters wide with CRLF line ends:
 * receipt header, the invoices settled with the amount paid now, the payments (cash, cheque or
 * other), the total collected and the amount in words.
 */
public class StandardReportBuilder {

    public static final int WIDTH = 48;
    public String lineSeparator = "\r\n";

    public String build(Context context, String documentNumber,
                        HashMap<Integer, HashMap<String, String>> payments,
                        HashMap<String, HashMap<String, String>> invoices,
                        HashMap<String, String> header) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(center(getTitle())).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            sb.append("Receipt No : ").append(value(header, "DocumentPrefix")).append("-")
                    .append(value(header, "DocumentNumber")).append(lineSeparator);
            sb.append("Date       : ").append(value(header, "TransactionDateTime")).append(lineSeparator);
            sb.append("Division   : ").append(CategoryQueries.getDivisionName(context, (int) number(header, "DivisionID"))).append(lineSeparator);
            sb.append(rule('-')).append(lineSeparator);

            sb.append(String.format(Locale.US, "%-18s%-14s%16s", "Invoice No", "Date", "Paid")).append(lineSeparator);
            double totalInvoices = 0;
            for (String key : invoices.keySet()) {
                HashMap<String, String> invoice = invoices.get(key);
                String prefix = value(invoice, "InvoicePrefix");
                // An invoice without a prefix is an on-account payment
                String invoiceNo = prefix.length() == 0 || prefix.contains("null")
                        ? "On-Account" : prefix + "-" + value(invoice, "InvoiceNumber");
                // Only the part paid with this receipt, not what was paid before
                double paid = number(invoice, "PaidAmount") - number(invoice, "AlreadyPaid");
                sb.append(String.format(Locale.US, "%-18s%-14s%16.2f", cut(invoiceNo, 17),
                        cut(value(invoice, "InvoiceDate"), 13), paid)).append(lineSeparator);
                totalInvoices += paid;
            }
            sb.append(rule('-')).append(lineSeparator);

            double totalCollected = 0;
            for (Integer key : payments.keySet()) {
                HashMap<String, String> payment = payments.get(key);
                double amount = number(payment, "Amount");
                int typeCode = (int) number(payment, "TypeCode");
                // Type code 1 is cash, 2 is a cheque, any other code prints as other payment
                if (typeCode == 1) {
                    sb.append(String.format(Locale.US, "%-32s%16.2f", "CASH", amount)).append(lineSeparator);
                } else if (typeCode == 2) {
                    sb.append(String.format(Locale.US, "%-32s%16.2f", "CHEQUE " + cut(value(payment, "CheckNumber"), 24), amount))
                            .append(lineSeparator);
                    sb.append("  Date: ").append(value(payment, "CheckDate")).append("  Bank: ")
                            .append(cut(value(payment, "BankDetails"), 20)).append(lineSeparator);
                } else {
                    sb.append(String.format(Locale.US, "%-32s%16.2f", "OTHER PAYMENT", amount)).append(lineSeparator);
                }
                totalCollected += amount;
            }
            sb.append(rule('-')).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-32s%16.2f", "Total Invoices Paid", totalInvoices)).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-32s%16.2f", "Total Collected", totalCollected)).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            sb.append("Amount in words: ").append(amountInWords(totalCollected)).append(lineSeparator);
            sb.append(lineSeparator).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-24s%s", "Collected By", "Customer Sign")).append(lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("build", e, getClass().getSimpleName());
        }
        return sb.toString();
    }

    public String getTitle() {
        return "COLLECTION RECEIPT";
    }

    public String value(HashMap<String, String> map, String key) {
        String v = map == null ? null : map.get(key);
        return v == null ? "" : v.trim();
    }

    public double number(HashMap<String, String> map, String key) {
        try {
            return Double.parseDouble(value(map, key));
        } catch (Exception e) {
            return 0;
        }
    }

    public String cut(String text, int width) {
        return text.length() > width ? text.substring(0, width) : text;
    }

    public String rule(char c) {
        return new String(new char[WIDTH]).replace('\0', c);
    }

    public String center(String text) {
        return String.format("%" + ((WIDTH - text.length()) / 2 + text.length()) + "s", text);
    }

    // Whole currency units and hundredths in words
    public String amountInWords(double amount) {
        long cents = Math.round(amount * 100);
        long whole = (long) Math.floor(cents / 100.0);
        long fraction = cents - whole * 100;
        return NumberWords2.toWords(whole) + " AND " + NumberWords2.toWords(fraction) + " CENTS ONLY";
    }
}
