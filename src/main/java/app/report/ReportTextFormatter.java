package app.report;

import android.content.Context;

import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Label-printer text of the day's collection report: one block per collection line (customer,
 * document, invoice, mode, cheque details, amount paid) and the cash, cheque, other and grand
 * totals. Rows are the maps ReportsCollectionFragment.loadPrintData builds.
 */
public class ReportTextFormatter {

    public static final int LINE_WIDTH = 48;

    public String format(Context context, ArrayList<HashMap<String, String>> rows) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(AppUtils.pad("DAILY COLLECTION REPORT", LINE_WIDTH, 'C')).append("\n");
            sb.append("Date: ").append(AppUtils.getCurrentDateTime("dd/MM/yyyy HH:mm")).append("\n");
            sb.append("Salesman: ").append(SalesmanDao.getSalesmanCode()).append(" - ").append(SalesmanDao.getSalesmanName()).append("\n");
            sb.append(AppUtils.dashes(LINE_WIDTH)).append("\n");
            double cash = 0, cheque = 0, other = 0;
            for (HashMap<String, String> row : rows) {
                String mode = AppUtils.nullToEmpty(row.get("mode"));
                double amount = AppUtils.parseAmount(row.get("AmountPaid"));
                if (mode.equalsIgnoreCase("Cash")) cash += amount;
                else if (mode.equalsIgnoreCase("Chq")) cheque += amount;
                else other += amount;
                sb.append(AppUtils.nullToEmpty(row.get("customerName"))).append("\n");
                sb.append(AppUtils.pad(AppUtils.nullToEmpty(row.get("DocumentPrefix")) + "-" + AppUtils.nullToEmpty(row.get("DocumentNumber")), 16, 'R'))
                        .append(AppUtils.pad(AppUtils.nullToEmpty(row.get("InvoicePrefix")) + "-" + AppUtils.nullToEmpty(row.get("InvoiceNumber")), 16, 'R'))
                        .append(AppUtils.pad(mode, 6, 'R'))
                        .append(AppUtils.pad(AppUtils.formatAmount(amount), 10, 'L')).append("\n");
                if (mode.equalsIgnoreCase("Chq")) {
                    sb.append("  ").append(AppUtils.nullToEmpty(row.get("CheckNumber"))).append(" ")
                            .append(AppUtils.nullToEmpty(row.get("CheckDate"))).append(" ")
                            .append(AppUtils.nullToEmpty(row.get("BankDetails"))).append("\n");
                }
            }
            sb.append(AppUtils.dashes(LINE_WIDTH)).append("\n");
            sb.append(AppUtils.pad("Cash", 38, 'R')).append(AppUtils.pad(AppUtils.formatAmount(cash), 10, 'L')).append("\n");
            sb.append(AppUtils.pad("Cheque", 38, 'R')).append(AppUtils.pad(AppUtils.formatAmount(cheque), 10, 'L')).append("\n");
            if (other != 0) {
                sb.append(AppUtils.pad("Other", 38, 'R')).append(AppUtils.pad(AppUtils.formatAmount(other), 10, 'L')).append("\n");
            }
            sb.append(AppUtils.pad("Total", 38, 'R')).append(AppUtils.pad(AppUtils.formatAmount(cash + cheque + other), 10, 'L')).append("\n");
        } catch (Exception e) {
            ErrorLogger.logError("format", e, ReportTextFormatter.class.getSimpleName());
        }
        return sb.toString();
    }
}
