package app.report;

import static org.junit.Assert.assertTrue;

import app.data.CollectionDao;
import app.data.CurrencySettings;
import app.data.SalesmanDao;
import com.evdenor.xnapppresales.TestBackend;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SummaryReportWriterTest {
    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void summaryListsTheDaysDocumentsWithSalesAndReturnTotals() throws Exception {
        TestBackend.openDatabase();
        new CurrencySettings(RuntimeEnvironment.getApplication()).initialize(); // as MainMenu's start-up
        new SalesmanDao(RuntimeEnvironment.getApplication()).loadSalesmanDetails();
        ArrayList<HashMap<String, String>> rows = new CollectionDao(RuntimeEnvironment.getApplication()).getSummaryRows();
        double sales = 0, returns = 0, credit = 0;
        for (HashMap<String, String> row : rows) {
            double amount = Double.parseDouble(row.get("BalanceDueAmount"));
            if (row.get("TransactionType").equals("2")) returns += amount;
            else if (!row.get("TransactionType").equals("3")) {
                sales += amount;
                if (row.get("PaymentType").equals("1")) credit += amount;
            }
        }
        String text = new SummaryReportWriter().writeReport(RuntimeEnvironment.getApplication(), rows);
        assertTrue(text, text.contains("RPT-3001") && text.contains("RPT-3002"));
        assertTrue(text, text.contains(total("Sales", sales)));
        assertTrue(text, text.contains(total("Returns", returns)));
        assertTrue(text, text.contains(total("Cash", sales - credit)));
        assertTrue(text, text.contains(total("Credit", credit)));
    }

    private static String total(String label, double value) {
        return String.format(java.util.Locale.US, "%-10s %12.2f", label, value);
    }
}
