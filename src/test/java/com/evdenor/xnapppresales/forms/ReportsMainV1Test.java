package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.TransactionHeader;
import app.invoice.inventory.InvoiceManager;
import app.reports.OrderReportFragment2;
import app.reports.ReportsCollectionFragment;
import app.reports.ReportsOrderFragment;
import app.reports.ReturnReportFragment;
import app.util.AppUtils;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.chat.ChatActivity;
import com.evdenor.xnapppresales.chat.ChatTabList;
import com.evdenor.xnapppresales.chat.SupervisorListFragment;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2Test;
import com.evdenor.xnappsales.ulth.R;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

// The reports screen reached from the reports menu, on the sample day of route 1: sales RPT-3001
// (Sample Market, 10 x ITM001 = 150.50), INV-1501 (20 x ITM002 = 240.00) and INV-1503 (15 x ITM002 = 180.00); collection COL-1505;
// returns RPT-3002 and RET-1502.
@RunWith(RobolectricTestRunner.class)
public class ReportsMainV1Test {

    Journey journey;

    @After
    public void tearDown() {
        TestBackend.stop();
        BTPrinterConfigTest.forgetPrinter();
        InvoiceManager.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    // From the start: the main menu's Reports, then "Daily report" in the reports menu.
    ReportsMainV1 openFromMenu() throws Exception {
        return openFromMenu(TestBackend.PRE_SALES);
    }

    ReportsMainV1 openFromMenu(String route) throws Exception {
        journey = Journey.start(route);
        ReportsMenu menu = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        return (ReportsMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_DailyReport));
    }

    Fragment tab(ReportsMainV1 screen, int position) {
        screen.pager.setCurrentItem(position, false);
        idle();
        return (Fragment) screen.pager.getAdapter().instantiateItem(screen.pager, position);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the tabs' titles measured as drawn
    public void tabs_listOrdersWithTheirLinesInvoicesCollectionsAndReturns() throws Exception {
        ReportsMainV1 screen = openFromMenu();
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) screen.pager.getAdapter();
        assertEquals(5, pages.getCount());
        assertEquals("Collection B2B Order", pages.getPageTitle(2) + " " + pages.getPageTitle(ReportsMainV1.b2bOrderTab));

        View orders = tab(screen, ReportsMainV1.orderTab).getView();
        assertTrue(tab(screen, 0) instanceof OrderReportFragment2);
        ExpandableListView groups = orders.findViewById(R.id.expandableListView_ReportsOrder);
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("570.50", ((TextView) orders.findViewById(R.id.txt_TotalCount)).getText().toString());
        // on screen: the columns' titles over the rows, each downloaded order's Qty its lines' quantity, the total named
        String shown = Journey.shown(orders).toString();
        assertTrue(shown, shown.matches("\\[=Customer, lstTitleTextQty=Qty, =Amount, tv1=Sample Market, tv2=20, tv3=240.00, "
                + "tv1=Corner Store, tv2=15, tv3=180.00, .*, =Total, txt_TotalCount=570.50.*"));
        // an order's row: name, lines and amount side by side, no selection box outside the chat's selection
        LinearLayout row = (LinearLayout) groups.getExpandableListAdapter().getGroupView(2, false, null, groups);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertEquals(View.GONE, row.findViewById(R.id.cbSelection).getVisibility());
        // RPT-3001: a header row and its one line
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(2));
        View line = groups.getExpandableListAdapter().getChildView(2, 1, true, null, groups);
        assertEquals("ITM001", ((TextView) line.findViewById(R.id.tvCode)).getText().toString());
        assertEquals("10", ((TextView) line.findViewById(R.id.tv2)).getText().toString());

        assertTrue(tab(screen, ReportsMainV1.invoiceTab) instanceof ReportsOrderFragment);
        ReportsCollectionFragment collections = (ReportsCollectionFragment) tab(screen, ReportsMainV1.collectionTab);
        assertEquals(2, collections.dataList.size());
        ReturnReportFragment returns = (ReturnReportFragment) tab(screen, ReportsMainV1.returnTab);
        assertEquals(2, returns.listView.getAdapter().getCount());

        // the B2B order tab: the route's B2B order of Sample Market, 10 x ITM001 and 5 x ITM002, and its lines
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        View b2b = tab(screen, ReportsMainV1.b2bOrderTab).getView();
        assertTrue(Journey.shown(screen.slidingTabs).toString(), Journey.shown(screen.slidingTabs).contains("=B2B Order"));   // its tab scrolled into view
        groups = b2b.findViewById(R.id.expandableListView_ReportsOrder);
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        row = (LinearLayout) groups.getExpandableListAdapter().getGroupView(0, false, null, groups);
        assertEquals("Sample Market 15 422.50", ((TextView) row.findViewById(R.id.tv1)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv2)).getText() + " " + ((TextView) row.findViewById(R.id.tv3)).getText());
        assertEquals(3, groups.getExpandableListAdapter().getChildrenCount(0));
        line = groups.getExpandableListAdapter().getChildView(0, 2, true, null, groups);
        assertEquals("ITM002 5 62.50", ((TextView) line.findViewById(R.id.tvCode)).getText() + " "
                + ((TextView) line.findViewById(R.id.tv2)).getText() + " " + ((TextView) line.findViewById(R.id.tv3)).getText());
        assertEquals("422.50", ((TextView) b2b.findViewById(R.id.txt_TotalCount)).getText().toString());
        // opened on screen: the lines' column heads, then each line's code, quantity and amount side by side above its name
        groups.expandGroup(0);
        idle();
        assertEquals("[tv1=Sample Market, tv2=15, tv3=422.50, tvCode=Item Code, tv2=Qty, tv3=Amount, tvCode=ITM001, tv2=10, tv3=360.00, "
                + "tv1=Cola 330ml x24, tvCode=ITM002, tv2=5, tv3=62.50, tv1=Water 500ml x12]", Journey.shown(groups).toString());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void taxMode1_addsTheRateOfTheLinesTaxHeadToTheirValues() throws Exception {
        // the pre-sales route with tax mode 1 (routes/PreSales.TaxMode1.sql)
        ExpandableListView groups = tab(openFromMenu(TestBackend.PRE_SALES + ".TaxMode1"), 0).getView().findViewById(R.id.expandableListView_ReportsOrder);
        View line = groups.getExpandableListAdapter().getChildView(2, 1, true, null, groups);
        // RPT-3001: 10 x 15.05 plus the 5 % of tax code 1 (item 1's TaxID)
        assertEquals("158.03", ((TextView) line.findViewById(R.id.tv3)).getText().toString());
    }

    // Picks a report in the print/PDF dialog and confirms it.
    static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, which, which);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // C1001's order on the visit: 48 x ITM001 and ITM003 keyed as chips then 0 (20 or 40), saved
    static void saveOrder(OperationMenu visit, int chips) throws Exception {
        OrderTaking order = (OrderTaking) OrderTakingTest.loaded((TransactionBase) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order)));
        OrderTakingTest.type(order, "ITM001", R.id.btnKeyPad4, R.id.btnKeyPad8);
        OrderTakingTest.type(order, "ITM003", chips, R.id.btnKeyPad0);
        order.onMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        OrderTakingTest.next(order, CustPromotionList.class).onCustomMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new android.content.Intent());
        OrderSummary summary = OrderTakingTest.next(order, OrderSummary.class);
        OrderTakingTest.save(order, summary, OrderTakingTest.confirm(summary));
    }

    @Test
    public void printAndPdf_ofTheDailySummary() throws Exception {
        // on the route whose End Day Report sums the brands (the third format): C1001's order SO-101 (48 x ITM001,
        // 20 x ITM003: 2126.50 and its tax 106.33) beside the sample day's 570.50
        journey = Journey.start("PreSales.EodIbfi");
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        saveOrder(journey.visit("C1001"), R.id.btnKeyPad2);
        ReportsMenu menu = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        ReportsMainV1 screen = (ReportsMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_DailyReport));
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        OrderReportFragment2 orders = (OrderReportFragment2) tab(screen, 0);
        androidx.appcompat.widget.Toolbar footer = orders.getView().findViewById(R.id.toolbar_footer);
        assertFalse(footer.getMenu().findItem(R.id.item_next).isVisible());    // no order selection outside the chat
        orders.onToolbarMenuItemSelected(footer.getMenu().findItem(1));
        choose(0);
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("SummaryReport.txt")).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(text, text.contains("RPT-3001") && text.contains("INV-1503") && !text.contains("COL-1505"));
        // the daily sales report: each line's Net Qty x Rate - Disc, before tax (the tab's total holds the order's tax)
        orders.onToolbarMenuItemSelected(footer.getMenu().findItem(1));
        choose(1);
        text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("DailySalesReport.txt")).toPath()), StandardCharsets.UTF_8);
        assertEquals("2803.33", ((TextView) orders.getView().findViewById(R.id.txt_TotalCount)).getText().toString());
        assertTrue(text, text.matches("(?s).*SO-101 .* 48 +35\\.00 +0\\.00 +1680\\.00\r\n.* 20 +23\\.50 +23\\.50 +446\\.50\r\n.*"));
        assertTrue(text, text.matches("(?s).*\\sSales +2697\\.00\\s.*"));     // 570.50 + 1680.00 + 446.50

        orders.onToolbarMenuItemSelected(footer.getMenu().findItem(2));
        choose(1);
        String pdf = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("DailySales_Report.pdf")).toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("DAILY SALES REPORT") && pdf.contains("(RPT-3001     Sample Market   Cola"));
        // End Day Report's brandwise sales: the same lines, the same 2697.00
        String sent = endDayPrint(R.string.MenuBtnText_Endday, R.string.MenuBtnText_Endday_Report, 3);
        assertTrue(sent, sent.matches("(?s).*Brandwise Sales Summary.*TOTAL +113\\.00 +2697\\.00\\s.*"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void vanRoute_afterAVanInvoice_returnsTabListsReturnsOnlyAndTheInvoicesTabPrints() throws Exception {
        // the van route's visit of C1001: an invoice of 5 x ITM001 and 3 x ITM002
        journey = Journey.start(TestBackend.VAN_SALES);
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        OperationMenu visit = journey.visit("C1001");
        InvoiceSalesV2 invoice = (InvoiceSalesV2) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Invoice));
        for (int i = 0; i < 100 && invoice.itemList.isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        InvoiceSalesV2Test.key(invoice, "ITM001", "5");
        InvoiceSalesV2Test.key(invoice, "ITM002", "3");
        InvoiceSalesV2Test.confirm(invoice);
        String number = InvoiceSalesV2Test.text("SELECT DocumentPrefix || '-' || DocumentNumber FROM RtCstTrnHeader WHERE TransactionKey = "
                + TransactionHeader.getTransactionKey()).replace("|", "");
        // then its return: INV-202
        saveReturn(visit);
        // with each line's tax row (5 %)
        assertEquals("2 1.25|3 4.8|", InvoiceSalesV2Test.text("SELECT ItemNumber, TaxAmount FROM RtTrnTaxDetail WHERE TransactionKey = "
                + TransactionHeader.getTransactionKey() + " ORDER BY ItemNumber"));
        // its lines back on the van: their return quantities, and the stock on hand (ITM002 69 - 3 sold + 2, ITM003 40 + 4)
        assertEquals("2 2|3 4|", InvoiceSalesV2Test.text("SELECT ItemNumber, ReturnQty FROM RtRouteInventory WHERE InventoryKey = 1 AND ReturnQty > 0 ORDER BY ItemNumber"));
        Activity inventory = journey.tapMainMenu(R.string.MenuBtnText_Inventory);
        Journey.tap(inventory, inventory.getString(R.string.TitleText_StockCheck));     // the van's stock check
        assertEquals("68.0 44.0", com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1.firstTabItems.get(1).getQuantity() + " "
                + com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1.firstTabItems.get(2).getQuantity());

        ReportsMenu menu = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        ReportsMainV1 screen = (ReportsMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_DailyReport));
        ReturnReportFragment returns = (ReturnReportFragment) tab(screen, ReportsMainV1.returnTab);
        // the van return, then RET-1502 and RPT-3002
        assertEquals(3, returns.listView.getAdapter().getCount());
        assertEquals("INV-202  Sample Market  -127.05", returns.listView.getAdapter().getItem(0));
        // on a phone's screen, whole
        assertTrue(Journey.shown(returns.listView).toString(), Journey.shown(returns.listView).contains("=INV-202  Sample Market  -127.05"));

        ReportsOrderFragment invoices = (ReportsOrderFragment) tab(screen, ReportsMainV1.invoiceTab);
        assertEquals(1, invoices._lstHashMapReportsOrder.size());
        androidx.appcompat.widget.Toolbar footer = invoices.getView().findViewById(R.id.toolbar_footer);
        assertTrue(footer.getMenu().findItem(2).isVisible());    // Save as PDF
        BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC).delete();
        footer.getMenu().performIdentifierAction(1, 0);    // Print
        choose(0);
        String sent = BTPrinterConfigTest.printed(1);
        assertTrue(sent, sent.contains(number) && sent.contains("RPT-3001"));

        // the summary tab's sales summary, printed and saved as PDF: the van invoice is a credit sale of today (C1001
        // buys on credit), its return a return
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        OrderReportFragment2 summary = (OrderReportFragment2) tab(screen, 0);
        footer = summary.getView().findViewById(R.id.toolbar_footer);
        summary.onToolbarMenuItemSelected(footer.getMenu().findItem(1));
        choose(0);
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("SummaryReport.txt")).toPath()), StandardCharsets.UTF_8);
        String today = new java.text.SimpleDateFormat("dd/MM/yy", java.util.Locale.US).format(new java.util.Date());
        assertTrue(text, java.util.regex.Pattern.compile(number + " +" + today + " +C1001 .* CREDIT +SALES").matcher(text).find());
        assertTrue(text, java.util.regex.Pattern.compile("INV-202 +" + today + " +C1001 .* -127\\.05 CREDIT +RETURN").matcher(text).find());
        // the day's returns, RET-1502, RPT-3002 and the van's, as an amount (as the summary's PDF)
        assertTrue(text, text.matches("(?s).*Returns +181\\.05\\s.*"));
        // the daily sales report: the invoice's lines are sales, in the unit of their quantities
        summary.onToolbarMenuItemSelected(footer.getMenu().findItem(1));
        choose(1);
        text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("DailySalesReport.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.matches("(?s).*" + number + " +Sample Market +Cola 330ml x24 +EA +5 +35\\.00 +0\\.00 +175\\.00.*"));
        summary.onToolbarMenuItemSelected(footer.getMenu().findItem(2));
        choose(0);
        String pdf = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("SalesSummary_Report.pdf")).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.contains("(" + number + ")") && pdf.contains("(" + today + ")") && pdf.contains("(INV-202)"));
        assertEquals("", OrderTakingTest.errorsLogged());

        // End Round's end-of-day report: the van invoice a credit sale, its return a return
        sent = endDayPrint(R.string.MenuBtnText_End_Round, R.string.MenuBtnText_Endday_Report, 3);
        assertTrue(sent, sent.matches("(?s).*Credit Invoices +2 +401\\.55.*Returns +3 +181\\.05.*"));
    }

    // The visit's return of 2 x ITM002 and 4 x ITM003, each with its first reason (2 x 12.50 + 4 x 24.00 + 5 % tax), saved; nothing logged.
    static void saveReturn(OperationMenu visit) throws Exception {
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        ReturnsDamages back = (ReturnsDamages) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Returns));
        StockTakeTest.waitForRows(back);
        for (int[] line : new int[][]{{1, R.id.btnKeyPad2}, {2, R.id.btnKeyPad4}}) {
            ReturnsDamagesTest.open(back, line[0]);
            back.findViewById(line[1]).performClick();
            ReturnsDamagesTest.reason(back, line[0], 1);
        }
        ReturnsDamagesTest.save(back);
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    // What the main menu's end-of-day entry (menu) prints on the paired printer for its item, the last of that many prints since the log mark
    String endDayPrint(int menu, int item, int prints) throws Exception {
        BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC).delete();
        EndDayMenu endDay = (EndDayMenu) journey.tapMainMenu(menu);
        Journey.tap(endDay, endDay.getString(item));
        return BTPrinterConfigTest.printed(prints);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void preSales_orderTakenListsTheOrderNotItsReturn_andEndDayBillsBothOnCredit() throws Exception {
        // C1001's order SO-101 (48 x ITM001, 40 x ITM003: 2701.65), then its return SO-102 (-127.05)
        journey = Journey.start(TestBackend.PRE_SALES);
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        OperationMenu visit = journey.visit("C1001");
        saveOrder(visit, R.id.btnKeyPad4);
        saveReturn(visit);

        ReportsMenu menu = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        ReportsMainV1 screen = (ReportsMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_DailyReport));
        View orders = tab(screen, ReportsMainV1.orderTab).getView();
        ExpandableListView groups = orders.findViewById(R.id.expandableListView_ReportsOrder);
        assertEquals(4, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("3272.15", ((TextView) orders.findViewById(R.id.txt_TotalCount)).getText().toString());
        StringBuilder chips = new StringBuilder();                  // the chips lines: 40 x 23.50, the line's 47.00 off (40 x 1.175)
        for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
            for (int k = 1; k < groups.getExpandableListAdapter().getChildrenCount(g); k++) {
                View line = groups.getExpandableListAdapter().getChildView(g, k, false, null, groups);
                if ("ITM003".contentEquals(((TextView) line.findViewById(R.id.tvCode)).getText()))
                    chips.append(((TextView) line.findViewById(R.id.tv3)).getText()).append(";");
            }
        }
        assertEquals("940.00\n(47.00);", chips.toString());
        ReturnReportFragment returns = (ReturnReportFragment) tab(screen, ReportsMainV1.returnTab);
        assertEquals("SO-102  Sample Market  -127.05", returns.listView.getAdapter().getItem(0));

        // End Day's credit summary: C1001 billed SO-101, SO-102 and RPT-3002 (-24.00), C1002 INV-1503; each previous
        // balance the downloaded one, whatever the day billed and collected; C1001 collected its cash and cheque
        // collections, not its cash sales' payments
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        String sent = endDayPrint(R.string.MenuBtnText_Endday, R.string.MenuBtnText_CreditSummary_Report, 1);
        assertTrue(sent, sent.matches("(?s).*C1001 Sample Market +4800\\.00 +2550\\.60 +500\\.00 +6850\\.60\r\n"
                + ".*C1002 Corner Store +0\\.00 +180\\.00 .*TOTAL +4800\\.00 +2730\\.60 +500\\.00 +7030\\.60\r\n.*"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void ditraEndDayReport_countsASavedReturnAmongTheReturns() throws Exception {
        // the DITRA format's route: C1001's return saved (an order's header holding returned lines), then End Day Report
        journey = Journey.start("PreSales.EodDitra");
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        saveReturn(journey.visit("C1001"));
        String sent = endDayPrint(R.string.MenuBtnText_Endday, R.string.MenuBtnText_Endday_Report, 1);
        // the sample day's sales and returns (54.00) and the saved 127.05
        assertTrue(sent, sent.matches("(?s).*SALE     = +570\\.50.*RETURNS  = +181\\.05.*NET SALE = +389\\.45.*"));
    }

    @Test
    public void shareFromChat_returnsThePdfOfTheSelectedOrders() throws Exception {
        // the pre-sales route with chat on: the header's chat item, the contacts tab, Salesman Two, then Reports
        journey = Journey.start(TestBackend.PRE_SALES + ".Chat");
        MainMenu main = journey.mainMenu();
        main.onToolbarItem(main.headerToolbar.getMenu().findItem(135));
        ChatTabList tabs = Journey.build(main, ChatTabList.class);
        ((ViewPager) tabs.findViewById(R.id.pager_chat)).setCurrentItem(1);
        idle();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupervisorListFragment) {
                Journey.tapRow(((SupervisorListFragment) f).listView, 0);
            }
        }
        ChatActivity chat = Journey.build(tabs, ChatActivity.class);
        chat.findViewById(R.id.tr_reoprts).performClick();
        ReportsMainV1 screen = (ReportsMainV1) Journey.build(shadowOf(chat).getNextStartedActivityForResult().intent);
        OrderReportFragment2 orders = (OrderReportFragment2) tab(screen, 0);
        ExpandableListView groups = orders.getView().findViewById(R.id.expandableListView_ReportsOrder);
        View group = groups.getExpandableListAdapter().getGroupView(2, false, null, groups);
        assertEquals(View.VISIBLE, group.findViewById(R.id.cbSelection).getVisibility());
        ((CheckBox) group.findViewById(R.id.cbSelection)).setChecked(true);
        // another order's row, scrolled off and bound again to the selected order: the order is taken once
        groups.getExpandableListAdapter().getGroupView(2, false, groups.getExpandableListAdapter().getGroupView(0, false, null, groups), groups);
        androidx.appcompat.widget.Toolbar footer = orders.getView().findViewById(R.id.toolbar_footer);
        assertTrue(footer.getMenu().findItem(R.id.item_next).isVisible());
        orders.onToolbarMenuItemSelected(footer.getMenu().findItem(R.id.item_next));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("filePath");
        String pdf = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.split("\\(Sample Market\\)", -1).length == 2 && pdf.contains("ITM001"));
    }
}
