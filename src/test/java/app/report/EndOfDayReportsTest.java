package app.report;

import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.BTPrinterConfigTest;
import com.evdenor.xnapppresales.forms.EndDayMenu;
import com.evdenor.xnappsales.ulth.R;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * End Day, then its End Day Report, printed on the printer chosen in Settings, in the format of the route's company
 * (AppSettings CompanyCode of routes/PreSales.Eod*.sql). The day's sample transactions (devices-documents.sql,
 * reports-charts.sql): cash sales INV-1501 240.00 (paid in cash) and RPT-3001 150.50, cash return RET-1502 30.00,
 * credit sale INV-1503 180.00, void INV-1504, collection COL-1505 of 500.00 (300.00 cash, 200.00 cheque).
 */
@RunWith(RobolectricTestRunner.class)
public class EndOfDayReportsTest {

    @After
    public void tearDown() {
        TestBackend.stop();
        BTPrinterConfigTest.forgetPrinter();
    }

    /** The report as the printer received it. */
    private static String endDayReport(String route) throws Exception {
        Journey journey = Journey.start(route);
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        File prn = BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC);
        prn.delete();
        System.out.println("DBG " + route + " " + app.data.AppSettings.getCompanyCode() + " " + app.util.AppConfig.sqlConnection);
        EndDayMenu endDay = (EndDayMenu) journey.tapMainMenu(R.string.MenuBtnText_Endday);
        Journey.tap(endDay, endDay.getString(R.string.MenuBtnText_Endday_Report));
        for (int i = 0; i < 100 && prn.length() == 0; i++)
            Thread.sleep(100);
        Thread.sleep(200);
        String t = new String(Files.readAllBytes(prn.toPath()), StandardCharsets.UTF_8);
        System.out.println("DBG " + route + " " + (t.contains("CDR CHQ") ? "fmt2" : t.contains("Salesman: S001") ? "fmt3" : "fmt1") + " " + t.length());
        return t;
    }

    @Test
    public void firstFormatSeparatesSalesReturnsAndCollections() throws Exception {
        String text = endDayReport("PreSales.EodDitra");
        System.out.println(text);
        assertTrue(text, text.matches("(?s).*CASH SALES SUMMARY.*SALES     = +240\\.00.*RETURNS   = +30\\.00.*NET SALES = +360\\.50.*"));
        assertTrue(text, text.matches("(?s).*COL-1505 +17/12/2026 +300\\.00 +200\\.00 +0\\.00 +500\\.00.*"));
        assertTrue(text, text.matches("(?s).*CASH   = +300\\.00 +SALE     = +420\\.00.*"));
        assertTrue(text, text.matches("(?s).*CHEQUE = +200\\.00 +RETURNS  = +30\\.00.*"));
        assertTrue(text, text.matches("(?s).*NET SALE = +390\\.00.*TOTAL  = +500\\.00.*"));
    }

    @Test
    public void secondFormatListsCashSalesAndCollections() throws Exception {
        String text = endDayReport("PreSales.EodGulf");
        System.out.println(text);
        assertTrue(text, text.matches("(?s).*INV-1501 +17/12/2026 +240\\.00 .*"));
        assertTrue(text, text.matches("(?s).*COL-1505 +17/12/2026 +300\\.00 +200\\.00 +0\\.00 +500\\.00.*"));
    }

    @Test
    public void thirdFormatListsCashSalesNotCollectedInvoices() throws Exception {
        String text = endDayReport("PreSales.EodIbfi");
        System.out.println(text);
        assertTrue(text, text.matches("(?s).*INV-1501 .*240\\.00.*"));
        assertTrue(text, !text.contains("INV-9001"));
    }
}
