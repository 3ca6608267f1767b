package report;

import android.content.Context;

import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.CollectionsV2;

import java.util.ArrayList;

/**
 * Label-printer text of the outlet balance: the customer's open invoices with amount, paid and
 * balance, and the total balance.
 */
public class OutletBalancePrintFormatter {

    public static final int LINE_WIDTH = 48;

    public String format(Context context, ArrayList<CollectionsV2.Invoice> invoices) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(AppUtils.pad("OUTLET BALANCE", LINE_WIDTH, 'C')).append("\n");
            sb.append("Date: ").append(AppUtils.getCurrentDateTime("dd/MM/yyyy HH:mm")).append("\n");
            sb.append("Salesman: ").append(SalesmanDao.getSalesmanCode()).append(" - ").append(SalesmanDao.getSalesmanName()).append("\n");
            sb.append("Customer: ").append(CustomerInfo.getCustomerCode()).append(" - ").append(CustomerInfo.getCustomerName()).append("\n");
            sb.append(AppUtils.dashes(LINE_WIDTH)).append("\n");
            sb.append(AppUtils.pad("Invoice", 12, 'R')).append(AppUtils.pad("Amount", 12, 'L'))
                    .append(AppUtils.pad("Paid", 12, 'L')).append(AppUtils.pad("Balance", 12, 'L')).append("\n");
            sb.append(AppUtils.dashes(LINE_WIDTH)).append("\n");
            double total = 0;
            if (invoices != null) {
                for (CollectionsV2.Invoice invoice : invoices) {
                    total += invoice.getBalanceAmount();
                    sb.append(AppUtils.pad(AppUtils.nullToEmpty(invoice.getInvoicePrefix()) + "-" + invoice.getInvoiceNumber(), 12, 'R'))
                            .append(AppUtils.pad(AppUtils.formatAmount(invoice.getTotalInvoiceAmount()), 12, 'L'))
                            .append(AppUtils.pad(AppUtils.formatAmount(invoice.getPaidAmount()), 12, 'L'))
                            .append(AppUtils.pad(AppUtils.formatAmount(invoice.getBalanceAmount()), 12, 'L')).append("\n");
                }
            }
            sb.append(AppUtils.dashes(LINE_WIDTH)).append("\n");
            sb.append(AppUtils.pad("Total Balance", 36, 'R')).append(AppUtils.pad(AppUtils.formatAmount(total), 12, 'L')).append("\n");
        } catch (Exception e) {
            ErrorLogger.logError("format", e, OutletBalancePrintFormatter.class.getSimpleName());
        }
        return sb.toString();
    }
}
