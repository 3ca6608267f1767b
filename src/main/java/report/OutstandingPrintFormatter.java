package report;

import app.data.CustomerInfo;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Label-printer text of a customer's outstanding invoices. Each row map holds InvoicePrefix,
 * InvocieNo, Date, DueDate, Amount and Balance (the keys CollectionsV2.printInvoices puts).
 */
public class OutstandingPrintFormatter {

    public static final int LINE_WIDTH = 48;

    public String format(ArrayList<HashMap<String, String>> rows) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(AppUtils.pad("OUTSTANDING INVOICES", LINE_WIDTH, 'C')).append("\n");
            sb.append(CustomerInfo.getCustomerCode()).append(" - ").append(CustomerInfo.getCustomerName()).append("\n");
            sb.append(AppUtils.dashes(LINE_WIDTH)).append("\n");
            sb.append(AppUtils.pad("Invoice", 14, 'R')).append(AppUtils.pad("Date", 12, 'R'))
                    .append(AppUtils.pad("Amount", 11, 'L')).append(AppUtils.pad("Balance", 11, 'L')).append("\n");
            sb.append(AppUtils.dashes(LINE_WIDTH)).append("\n");
            double total = 0;
            for (HashMap<String, String> row : rows) {
                String invoice = AppUtils.nullToEmpty(row.get("InvoicePrefix")) + "-" + AppUtils.nullToEmpty(row.get("InvocieNo"));
                double amount = AppUtils.parseAmount(row.get("Amount"));
                double balance = AppUtils.parseAmount(row.get("Balance"));
                total += balance;
                sb.append(AppUtils.pad(invoice, 14, 'R')).append(AppUtils.pad(row.get("Date"), 12, 'R'))
                        .append(AppUtils.pad(AppUtils.formatAmount(amount), 11, 'L'))
                        .append(AppUtils.pad(AppUtils.formatAmount(balance), 11, 'L')).append("\n");
                String dueDate = row.get("DueDate");
                if (dueDate != null && dueDate.length() > 0 && !dueDate.equals("null")) {
                    sb.append(AppUtils.pad("Due: " + dueDate, LINE_WIDTH, 'R')).append("\n");
                }
            }
            sb.append(AppUtils.dashes(LINE_WIDTH)).append("\n");
            sb.append(AppUtils.pad("Total Balance", 37, 'R')).append(AppUtils.pad(AppUtils.formatAmount(total), 11, 'L')).append("\n");
        } catch (Exception e) {
            ErrorLogger.logError("format", e, OutstandingPrintFormatter.class.getSimpleName());
        }
        return sb.toString();
    }
}
