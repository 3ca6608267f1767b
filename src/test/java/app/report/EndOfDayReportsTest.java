package app.report;

import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.CurrencySettings;
import app.data.SalesmanDao;

/**
 * The three end-of-day report formats EndDayMenu prints, on the sample day of devices-documents.sql
 * (cash sale INV1501 240.00, return 30.00, credit sale INV1503 180.00, void INV1504, collection of
 * 300.00 cash and 200.00 cheque against INV-9001/INV-9002; monthly goal 10000, achieved 6000 + 1500 due).
 */
@RunWith(RobolectricTestRunner.class)
public class EndOfDayReportsTest {

    private XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        // the session start-up (MainMenu, Login) leaves
        new CurrencySettings(app).initialize();
        new SalesmanDao(app).loadSalesmanDetails();
    }

    @Test
    public void firstFormatListsCollectionsCreditSalesAndQuota() {
        String text = new EndOfDayReport().generateReport(app);
        assertTrue(text, text.contains("Sales Man : Sample Salesman"));
        assertTrue(text, text.contains("MTD Goal: 10000.0") && text.contains("% Achievement: 75.0"));
        assertTrue(text, text.matches("(?s).*INV-9001 +01/10/2026 +300\\.00 +300\\.00.*"));
        assertTrue(text, text.matches("(?s).*C1002 +Corner Store +INV1503 +180\\.00.*"));
        assertTrue(text, text.matches("(?s).*INV1504 +17/12/2026 +\\*+VOID\\*+.*"));
        assertTrue(text, text.matches("(?s).*CASH   = +500\\.00.*"));
    }

    @Test
    public void otherFormatsSumTheDaysSalesAndCalls() {
        String second = new EndOfDayReport2().generateReport(app);
        assertTrue(second, second.contains("MTD Goal: 10000.0"));
        assertTrue(second, second.matches("(?s).*CASH SALES SUMMARY.*RETURNS +30\\.00.*"));
        assertTrue(second, second.matches("(?s).*Productive += +2\\.0.*"));
        String third = new EndOfDayReport3().generateReport(app);
        assertTrue(third, third.contains("Salesman: S001-Sample Salesman"));
        assertTrue(third, third.matches("(?s).*C1002 +Corner Store +1503 +180\\.00.*"));
        assertTrue(third, third.matches("(?s).*INV-9001 +01/10/2026 .* 300\\.00.*"));
    }
}
