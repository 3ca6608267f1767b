package report;

import android.content.Context;
import android.database.Cursor;

import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.Locale;

/**
 * End-of-day report of the route: orders, cash and credit invoices, returns, collections by cash
 * and cheque, and the cash to hand in, as fixed-width text with CRLF line ends (also written to
 * EndDayReport.txt).
 */
public class EndOfDayReport1 {

    public String lineSeparator = "\r\n";
    public Context context;

    public int getWidth() {
        return 48;
    }

    public String generateReport(Context context) {
        this.context = context;
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(center("END OF DAY REPORT")).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            sb.append("Route    : ").append(RouteInfo.getRouteNumber()).append(" ").append(RouteInfo.getRouteName()).append(lineSeparator);
            sb.append("Salesman : ").append(SalesmanDao.getSalesmanName()).append(lineSeparator);
            sb.append("Date     : ").append(RouteSession.getFiscalDate()).append(lineSeparator);
            sb.append(rule('-')).append(lineSeparator);

            // The day's transactions as the other formats read them: 1 sale, 2 return (its amount negative), 3 collection
            // (its payments in RtCCD); a document with lines is a sale when it sells (a van invoice, type 2), else a return;
            // PaymentType 0 cash; voids left out
            String kind = "(CASE WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey AND D.TransactionType = 1) THEN 1"
                    + " WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey) THEN 2 ELSE TransactionType END)";
            double[] orders = sum("SELECT COUNT(*), SUM(BalanceDueAmount) FROM RtCstTrnHeader WHERE " + kind + " = 1 AND COALESCE(VoidIndicator, 0) = 0");
            double[] cashInvoices = sum("SELECT COUNT(*), SUM(BalanceDueAmount) FROM RtCstTrnHeader WHERE " + kind + " = 1 AND PaymentType = 0 AND COALESCE(VoidIndicator, 0) = 0");
            double[] creditInvoices = sum("SELECT COUNT(*), SUM(BalanceDueAmount) FROM RtCstTrnHeader WHERE " + kind + " = 1 AND PaymentType <> 0 AND COALESCE(VoidIndicator, 0) = 0");
            double[] returns = sum("SELECT COUNT(*), -SUM(BalanceDueAmount) FROM RtCstTrnHeader WHERE " + kind + " = 2 AND COALESCE(VoidIndicator, 0) = 0");
            String collections = " FROM RtCCD AS P INNER JOIN RtCstTrnHeader AS H ON H.TransactionKey = P.TransactionKey AND H.TransactionType = 3"
                    + " AND COALESCE(H.VoidIndicator, 0) = 0 WHERE P.TypeCode = ";
            double[] cash = sum("SELECT COUNT(*), SUM(P.Amount)" + collections + "1");
            double[] cheques = sum("SELECT COUNT(*), SUM(P.Amount)" + collections + "2");

            sb.append(String.format(Locale.US, "%-" + (getWidth() - 20) + "s%6s%14s", "", "Count", "Amount")).append(lineSeparator);
            sb.append(row("Orders", orders));
            sb.append(row("Cash Invoices", cashInvoices));
            sb.append(row("Credit Invoices", creditInvoices));
            sb.append(row("Returns", returns));
            sb.append(rule('-')).append(lineSeparator);
            sb.append(row("Cash Collections", cash));
            sb.append(row("Cheque Collections", cheques));
            sb.append(rule('-')).append(lineSeparator);
            // Cash to hand in: cash invoices plus cash collected
            sb.append(String.format(Locale.US, "%-" + (getWidth() - 14) + "s%14.2f", "Cash In Hand", cashInvoices[1] + cash[1]))
                    .append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            AppUtils.writeToFile(sb.toString(), "EndDayReport.txt");
        } catch (Exception e) {
            ErrorLogger.logError("generateReport", e, getClass().getSimpleName());
        }
        return sb.toString();
    }

    // Count and total of the query's single row
    public double[] sum(String sql) {
        double[] values = new double[2];
        Cursor cursor = null;
        try {
            cursor = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(sql, new String[0]);
            if (cursor != null && cursor.moveToFirst()) {
                values[0] = cursor.getDouble(0);
                values[1] = cursor.getDouble(1);
            }
        } catch (Exception e) {
            ErrorLogger.logError("sum", e, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return values;
    }

    public String row(String label, double[] values) {
        return String.format(Locale.US, "%-" + (getWidth() - 20) + "s%6d%14.2f", label, (long) values[0], values[1]) + lineSeparator;
    }

    public String rule(char c) {
        return new String(new char[getWidth()]).replace('\0', c);
    }

    public String center(String text) {
        return String.format("%" + ((getWidth() - text.length()) / 2 + text.length()) + "s", text);
    }
}
