package app.report;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import report.ClientSpecificReportBuilder;

/**
 * Collection receipt built from the maps PrintTransaction reads out of a saved collection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectionReceiptTest {

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private String build(StandardReportBuilder builder) {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<Integer, HashMap<String, String>> payments = new HashMap<>();
        payments.put(1, map("TypeCode", "1", "Amount", "60.00"));
        payments.put(2, map("TypeCode", "2", "Amount", "40.50", "CheckNumber", "000123", "CheckDate", "05/12/2026", "BankDetails", "Sample Bank"));
        HashMap<String, HashMap<String, String>> invoices = new HashMap<>();
        invoices.put("INV-1001", map("InvoicePrefix", "INV", "InvoiceNumber", "1001", "InvoiceDate", "01/12/2026",
                "PaidAmount", "120.50", "AlreadyPaid", "20.00", "BalanceAmount", "0"));
        HashMap<String, String> header = map("DocumentPrefix", "COL", "DocumentNumber", "501", "TransactionDateTime", "05/12/2026 10:15");
        return builder.build(context, "501", payments, invoices, header);
    }

    @Test
    public void receiptListsInvoicesPaymentsTotalAndWords() {
        String text = build(new StandardReportBuilder());
        assertTrue(text, text.contains("COLLECTION RECEIPT"));
        assertTrue(text, text.contains("Receipt No : COL-501"));
        // only the part paid now: 120.50 - 20.00
        assertTrue(text, text.matches("(?s).*INV-1001 +01/12/2026 +100\\.50.*"));
        assertTrue(text, text.matches("(?s).*CASH +60\\.00.*"));
        assertTrue(text, text.matches("(?s).*CHEQUE 000123 +40\\.50.*"));
        assertTrue(text, text.matches("(?s).*Total Collected +100\\.50.*"));
        assertTrue(text, text.contains("ONE HUNDRED AND FIFTY CENTS ONLY"));
    }

    @Test
    public void clientBuildersKeepTheLayoutUnderTheirTitle() {
        String text = build(new ClientSpecificReportBuilder());
        assertTrue(text, text.contains("OFFICIAL RECEIPT"));
        assertTrue(text, text.matches("(?s).*Total Collected +100\\.50.*"));
    }
}
