package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.BTPrinterConfigTest;
import com.evdenor.xnapppresales.forms.EndDayMenu;
import com.evdenor.xnapppresales.forms.OrderTakingTest;
import com.evdenor.xnapppresales.forms.ReportsMainV1;
import com.evdenor.xnapppresales.forms.ReportsMenu;
import com.evdenor.xnappsales.ulth.R;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.reports.OrderReportFragment2;
import app.util.ErrorLogger;

/**
 * End Day, then its End Day Report, printed on the printer chosen in Settings, in the format of the route's company
 * (AppSettings CompanyCode of routes/PreSales.Eod*.sql); and the daily sales report printed from Reports. The day's
 * sample transactions (devices-documents.sql, reports-charts.sql): cash sales INV-1501 240.00 (20 x ITM002) and RPT-3001
 * 150.50 (paid in cash), cash return RET-1502 30.00 (1 x ITM001), credit sale INV-1503 180.00 (15 x ITM002), credit
 * return RPT-3002 24.00, void INV-1504, collection COL-1505 of 500.00 (300.00 cash, 200.00 cheque).
 */
@RunWith(RobolectricTestRunner.class)
public class EndOfDayReportsTest {

    @After
    public void tearDown() {
        TestBackend.stop();
        BTPrinterConfigTest.forgetPrinter();
    }

    /** From the start on the route, with the printer chosen in Settings. */
    private static Journey withPrinter(String route) throws Exception {
        Journey journey = Journey.start(route);
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC).delete();
        return journey;
    }

    /** The report as the printer received it, with no error logged on the way. */
    private static String endDayReport(String route) throws Exception {
        Journey journey = withPrinter(route);
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        EndDayMenu endDay = (EndDayMenu) journey.tapMainMenu(R.string.MenuBtnText_Endday);
        Journey.tap(endDay, endDay.getString(R.string.MenuBtnText_Endday_Report));
        String text = BTPrinterConfigTest.printed(1);
        assertEquals("", OrderTakingTest.errorsLogged());
        return text;
    }

    /** The void INV-1504 once, under the invoices; no void collection, so no AR NO. section. */
    private static void assertVoidUnderInvoices(String text) {
        assertTrue(text, text.matches("(?s).*INVOICE NO\\. +INVOICE DT\\.\\s+-+ -+\\s+INV-1504 +17/12/2026 +\\*+VOID\\*+\\s+=.*"));
        assertEquals(text, text.indexOf("INV-1504"), text.lastIndexOf("INV-1504"));
        assertTrue(text, !text.contains("AR NO."));
    }

    @Test
    public void firstFormatSeparatesSalesReturnsAndCollections() throws Exception {
        String text = endDayReport("PreSales.EodDitra");
        // cash sales 240.00 + 150.50 paid in cash, a cash return of 30.00
        assertTrue(text, text.matches("(?s).*CASH SALES SUMMARY.*SALES +390\\.50.*RETURNS +30\\.00.*NET SALES +360\\.50.*"));
        // the collection: one receipt, its cash and cheque
        assertTrue(text, text.matches("(?s).*COL-1505 +17/12/2026 +300\\.00 +200\\.00 +0\\.00 +500\\.00.*"));
        // sales: cash 390.50 and credit 180.00; returns 30.00 cash and 24.00 credit
        assertTrue(text, text.matches("(?s).*CASH   = +300\\.00 +SALE     = +570\\.50.*"));
        assertTrue(text, text.matches("(?s).*CHEQUE = +200\\.00 +RETURNS  = +54\\.00.*"));
        assertTrue(text, text.matches("(?s).*NET SALE = +516\\.50.*TOTAL  = +500\\.00.*"));
        assertVoidUnderInvoices(text);
    }

    @Test
    public void defaultFormatCountsTheDaysSalesReturnsAndCollections() throws Exception {
        String text = endDayReport(TestBackend.PRE_SALES);
        // the void INV-1504 left out; the payments of the collection COL-1505 only
        assertTrue(text, text.matches("(?s).*Orders +3 +570\\.50.*Cash Invoices +2 +390\\.50.*Credit Invoices +1 +180\\.00.*Returns +2 +54\\.00.*"));
        assertTrue(text, text.matches("(?s).*Cash Collections +1 +300\\.00.*Cheque Collections +1 +200\\.00.*Cash In Hand +690\\.50.*"));
    }

    @Test
    public void secondFormatAddsUpTheDay() throws Exception {
        assertSameDay(endDayReport("PreSales.EodGulf"));
    }

    @Test
    public void thirdFormatAddsUpTheSameDay() throws Exception {
        String text = endDayReport("PreSales.EodIbfi");
        assertSameDay(text);
        // brandwise sales: the day's sales lines, all Beverages items (CategoryCode1 BEV): RPT-3001's 10 x Cola 330ml x24
        // and the 20 + 15 x Water 500ml x12 of INV-1501 and INV-1503, the summary's SALE
        assertTrue(text, text.matches("(?s).*Brandwise Sales Summary.*Beverages +45\\.00 +570\\.50.*TOTAL +45\\.00 +570\\.50.*"));
    }

    /** The second and third formats: one report per route start (a journey each). */
    private static void assertSameDay(String text) {
        assertTrue(text, text.matches("(?s).*INV-1501 +17/12/2026 +240\\.00 +0\\.00 +0\\.00 +240\\.00.*"));
        assertTrue(text, text.matches("(?s).*CASH SALES SUMMARY.*SALES +390\\.50.*RETURNS +30\\.00.*NET SALES +360\\.50.*"));
        assertTrue(text, text.matches("(?s).*COL-1505 +17/12/2026 +300\\.00 +200\\.00 +0\\.00 +500\\.00.*"));
        assertTrue(text, text.matches("(?s).*SALE     = +570\\.50.*RETURNS  = +54\\.00.*NET SALE = +516\\.50.*"));
        assertVoidUnderInvoices(text);
    }

    /** A day of cash sales only, the collection taken on account (routes/PreSales.Eod*.CashDay.sql): the cash sales
     * printed once; the on-account row's date under RECEIPT DT., after the receipt number's column. */
    private static void assertCashDay(String text, int receiptNoColumn) {
        assertEquals(text, text.indexOf("INV-1501"), text.lastIndexOf("INV-1501"));
        assertTrue(text, text.matches("(?s).*\\n {" + receiptNoColumn + "}17/12/2026 +300\\.00 +200\\.00 +0\\.00 +500\\.00.*"));
    }

    @Test
    public void firstFormatPrintsACashDayOnce() throws Exception {
        assertCashDay(endDayReport("PreSales.EodDitra.CashDay"), 21);
    }

    @Test
    public void secondFormatPrintsACashDayOnce() throws Exception {
        assertCashDay(endDayReport("PreSales.EodGulf.CashDay"), 14);
    }

    @Test
    public void firstFormatOfADayWithoutCallsPrintsAZeroProductiveShare() throws Exception {
        String text = endDayReport("PreSales.EodDitra.NoCalls");
        assertTrue(text, text.matches("(?s).*% Productive  = +0\\.0\\r\\n.*"));
    }

    /** Reports, Daily report, the order tab's print item, then the report at the position, OK: what is printed. */
    private static String printedReport(int position) throws Exception {
        Journey journey = withPrinter(TestBackend.PRE_SALES);
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        ReportsMenu menu = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        ReportsMainV1 screen = (ReportsMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_DailyReport));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        OrderReportFragment2 orders = (OrderReportFragment2) screen.pager.getAdapter().instantiateItem(screen.pager, ReportsMainV1.orderTab);
        Toolbar footer = orders.getView().findViewById(R.id.toolbar_footer);
        orders.onToolbarMenuItemSelected(footer.getMenu().findItem(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String text = BTPrinterConfigTest.printed(1);
        assertEquals("", OrderTakingTest.errorsLogged());
        return text;
    }

    @Test
    public void dailySalesReportPrintsEachFigureUnderItsHeading() throws Exception {
        String text = printedReport(1);
        // document, customer, item, UOM, quantity, rate, discount, net
        assertTrue(text, text.matches("(?s).*(Invoice|Order) No\\. +Customer Name +Item Description +UOM +Qty +Rate +Disc +Net.*"));
        assertTrue(text, text.matches("(?s).*RPT-3001 +Sample Market +Cola 330ml x24 +EA +10 +15\\.05 +0\\.00 +150\\.50.*"));
        assertTrue(text, text.matches("(?s).*RPT-3002 +Sample Market +Water 500ml x12 +EA +2 +12\\.00 +0\\.00 +-24\\.00.*"));
        assertTrue(text, text.matches("(?s).*INV-1501 +Sample Market +Water 500ml x12 +EA +20 +12\\.00 +0\\.00 +240\\.00.*"));
        assertTrue(text, text.matches("(?s).*RET-1502 +Sample Market +Cola 330ml x24 +EA +1 +30\\.00 +0\\.00 +-30\\.00.*"));
        // the day's sales lines, RPT-3001, INV-1501 and INV-1503: the daily report's order total; its returns, RPT-3002
        // and RET-1502, the end-of-day reports' 54.00
        assertTrue(text, text.matches("(?s).*Sales +570\\.50.*Returns +54\\.00.*Damages +0\\.00.*"));
    }
}
