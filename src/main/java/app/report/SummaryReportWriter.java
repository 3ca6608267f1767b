package app.report;

import android.content.Context;

import app.data.CurrencySettings;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The sales summary as fixed-width text for the label printer: one line per document, then the
 * sales, return and damage totals and the cash and credit split of the sales, by the same rules as
 * PdfSummaryReport.
 */
public class SummaryReportWriter {
    public String lineSeparator = "\r\n";

    public String writeReport(Context context, ArrayList<HashMap<String, String>> summaryList) {
        StringBuilder sb = new StringBuilder();
        double totalSales = 0, totalReturns = 0, totalDamages = 0, totalCash = 0, totalCredit = 0;
        int places = CurrencySettings.getDecimalPlaces();
        try {
            sb.append("SALES SUMMARY REPORT").append(lineSeparator);
            sb.append("SALESMAN: ").append(SalesmanDao.getSalesmanCode()).append(" - ").append(SalesmanDao.getSalesmanName()).append(lineSeparator);
            sb.append("ROUTE: ").append(RouteInfo.getRouteCode()).append(" - ").append(RouteInfo.getRouteName()).append(lineSeparator);
            sb.append("DATE: ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime())).append(lineSeparator);
            sb.append(lineSeparator).append(RouteSession.getDocumentType() == 4 ? "ORDER LIST" : "INVOICE LIST").append(lineSeparator);
            sb.append(String.format(Locale.US, "%-12s %-8s %-8s %-18s %10s %-6s %-6s", "Document No.", "Date", "Code", "Customer Name", "Net", "Type", "Trx")).append(lineSeparator);
            for (HashMap<String, String> row : summaryList) {
                double amount = AppUtils.toDouble(row.get("BalanceDueAmount"));
                String trxType = "SALES";
                if ("3".equals(row.get("TransactionType"))) {
                    trxType = "DAMAGE";
                    totalDamages += amount;
                } else if ("2".equals(row.get("TransactionType"))) {
                    trxType = "RETURN";
                    totalReturns += amount;
                } else {
                    totalSales += amount;
                }
                String payment = "1".equals(row.get("PaymentType")) ? "CREDIT" : "CASH";
                if (trxType.equals("SALES")) {
                    if (payment.equals("CREDIT"))
                        totalCredit += amount;
                    else
                        totalCash += amount;
                }
                sb.append(String.format(Locale.US, "%-12s %-8s %-8s %-18.18s %10s %-6s %-6s",
                        row.get("DocumentPrefix") + "-" + AppUtils.toInt(row.get("DocumentNumber")),
                        AppUtils.formatDate(row.get("TransactionDateTime"), new SimpleDateFormat("dd/MM/yy", Locale.US)),
                        row.get("CustomerCode"), row.get("CustomerName"),
                        AppUtils.formatDecimal(AppUtils.roundOff(amount, places), places), payment, trxType)).append(lineSeparator);
            }
            sb.append(lineSeparator);
            sb.append(String.format(Locale.US, "%-10s %12s", "Sales", AppUtils.formatDecimal(totalSales, places))).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-10s %12s", "Returns", AppUtils.formatDecimal(Math.abs(totalReturns), places))).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-10s %12s", "Damages", AppUtils.formatDecimal(totalDamages, places))).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-10s %12s", "Cash", AppUtils.formatDecimal(totalCash, places))).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-10s %12s", "Credit", AppUtils.formatDecimal(totalCredit, places))).append(lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("writeReport", e, SummaryReportWriter.class.getSimpleName());
        }
        return sb.toString();
    }
}
