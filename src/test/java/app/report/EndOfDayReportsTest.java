package app.report;

import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Before;

import app.data.CurrencySettings;
import app.data.SalesmanDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The three end-of-day report formats EndDayMenu prints, on the sample day of devices-documents.sql.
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
    public void printDump() {
        System.out.println(new EndOfDayReport().generateReport(app));
        System.out.println("=========");
        System.out.println(new EndOfDayReport2().generateReport(app));
        System.out.println("=========");
        System.out.println(new EndOfDayReport3().generateReport(app));
    }
}
