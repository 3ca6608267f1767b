package report;

import android.content.Context;
import android.database.Cursor;

import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Credit summary of the day for the end-of-day menu: the customers with a transaction today or a
 * balance, what each was billed on credit, what was collected from each and the balance due, and
 * the text printed from those rows, 64 characters wide with CRLF line ends.
 */
public class CreditSummaryReport {

    public static final int WIDTH = 64;
    public String lineSeparator = "\r\n";
    public Context context;

    public CreditSummaryReport(Context context) {
        this.context = context;
    }

    // CustomerID, CustomerCode, CustomerName
    public Cursor loadCustomers() {
        return query("SELECT CustomerID, CustomerCode, CustomerName FROM RtCustomer "
                + "WHERE CustomerID IN (SELECT CustomerID FROM RtCstTrnHeader) "
                + "OR CustomerID IN (SELECT CustomerID FROM RtCreditDetail WHERE CustomerBalanceDue <> 0) "
                + "ORDER BY CustomerCode");
    }

    // CustomerID, balanceamount: the sales and returns on credit (payment type 1), not void; a document with lines is
    // a sale or a return by its lines (a pre-sales order or return has a type-1 header), one without by its type
    public Cursor loadBilled() {
        return query("SELECT CustomerID, SUM(BalanceDueAmount) AS balanceamount" + BILLED + " GROUP BY CustomerID");
    }

    static final String BILLED = " FROM RtCstTrnHeader AS H WHERE PaymentType = 1 AND COALESCE(VoidIndicator, 0) = 0 "
            + "AND (TransactionType IN (1, 2) OR EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey))";

    // CustomerID, balanceamount: the payments of collection documents (TransactionType 3), not a cash sale's
    public Cursor loadCollected() {
        return query("SELECT H.CustomerID, SUM(C.Amount) AS balanceamount" + COLLECTED + " GROUP BY H.CustomerID", "3");
    }

    static final String COLLECTED = " FROM RtCCD AS C INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = C.RouteKey "
            + "AND H.VisitKey = C.VisitKey AND H.TransactionKey = C.TransactionKey AND H.TransactionType = ?";

    // CustomerID, CustomerBalanceDue: balance due now over all divisions, the downloaded balance with the day's
    // billed added and collected taken off (the day's documents leave RtCreditDetail as downloaded)
    public Cursor loadDues() {
        return query("SELECT R.CustomerID, SUM(R.CustomerBalanceDue) + COALESCE((SELECT SUM(BalanceDueAmount)" + BILLED
                + " AND H.CustomerID = R.CustomerID), 0) - COALESCE((SELECT SUM(C.Amount)" + COLLECTED
                + " WHERE H.CustomerID = R.CustomerID), 0) AS CustomerBalanceDue FROM RtCreditDetail AS R GROUP BY R.CustomerID", "3");
    }

    public String buildReport(ArrayList<HashMap<String, String>> rows, String totalBilled, String totalCollected,
                              String totalBalance, String totalPreviousBalance) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(center("CREDIT SUMMARY")).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            sb.append("Route    : ").append(RouteInfo.getRouteNumber()).append(" ").append(RouteInfo.getRouteName()).append(lineSeparator);
            sb.append("Salesman : ").append(SalesmanDao.getSalesmanName()).append(lineSeparator);
            sb.append("Date     : ").append(RouteSession.getFiscalDate()).append(lineSeparator);
            sb.append(rule('-')).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-20s%11s%11s%11s%11s", "Customer", "Prev Bal", "Billed", "Collected", "Balance"))
                    .append(lineSeparator);
            sb.append(rule('-')).append(lineSeparator);
            for (HashMap<String, String> row : rows) {
                String customer = row.get("CustomerCode") + " " + row.get("CustomerName");
                sb.append(String.format(Locale.US, "%-20s%11s%11s%11s%11s", cut(customer, 19), row.get("PrevBal"),
                        row.get("Billed"), row.get("Collected"), row.get("Balance"))).append(lineSeparator);
            }
            sb.append(rule('-')).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-20s%11s%11s%11s%11s", "TOTAL", totalPreviousBalance, totalBilled,
                    totalCollected, totalBalance)).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("buildReport", e, CreditSummaryReport.class.getSimpleName());
        }
        return sb.toString();
    }

    public Cursor query(String sql, String... args) {
        try {
            return ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(sql, args);
        } catch (Exception e) {
            ErrorLogger.logError("query", e, CreditSummaryReport.class.getSimpleName());
            return null;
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
}
