package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.reports.ReportsCollectionFragment;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Collections of the sample customer C1002 (open INV-9103 600.00, INV-9102 150.00, INV-9101 400.00, credit note
 * CN-9501 -120.00, payment PAY-9601 -50.00), from the start on the pre-sales route: Round, beat 1, C1002, its
 * visit's Collections entry (CollectionsV2).
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsScreensTest {

    Journey journey;
    CollectionsV2 collections;

    @Before
    public void setUp() throws Exception {
        journey = Journey.start();
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        OperationMenu visit = journey.visit("C1002");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        collections = openCollections(visit);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        BTPrinterConfigTest.forgetPrinter();
    }

    /** The visit's Collections entry (the visit's flow may have started the screen already). */
    static CollectionsV2 openCollections(OperationMenu visit) {
        visit.performClickByTitle(visit.getString(R.string.MenuBtnText_Collections));
        return Journey.build(visit, CollectionsV2.class);
    }

    /** The documents whose number the list shows whole on screen. */
    static int documentsShown(CollectionsV2 screen) {
        Journey.rowsShown(screen, R.id.list);
        int shown = 0;
        for (int i = 0; i < screen.list.getChildCount(); i++) {
            TextView number = screen.list.getChildAt(i).findViewById(R.id.tvInvNo);
            Rect r = new Rect();
            if (number.length() > 0 && number.getGlobalVisibleRect(r) && r.height() == number.getHeight()) shown++;
        }
        return shown;
    }

    /** Taps a footer item of the collections screen (its one-click menu). */
    static void tapFooter(CollectionsV2 screen, int id) {
        screen.onMenuItemSelected(screen.footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu().findItem(id));
    }

    CollectionsV2.Invoice invoice(int number) {
        for (CollectionsV2.Invoice i : CollectionsV2.invoices) if (i.getInvoiceNumber() == number) return i;
        return null;
    }

    /** Taps the row of an open invoice, which ticks it. */
    void tick(int number) {
        int row = CollectionsV2.invoices.indexOf(invoice(number));
        collections.list.performItemClick(null, row, row);
    }

    /** Ticks INV-9103 and INV-9102 (750.00) and enters amount on the cash screen. */
    CashCollection openCash(String amount) {
        tick(9103);
        tick(9102);
        tapFooter(collections, 1);    // Cash
        Intent next = shadowOf(collections).getNextStartedActivityForResult().intent;
        CashCollection cash = Robolectric.buildActivity(CashCollection.class, next).setup().get();
        cash.setValue(amount);
        cash.btnAdd(null);
        return cash;
    }

    static AlertDialog dialog() {
        Journey.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    String text(String sql) {
        Cursor c = journey.app.dbHelper.rawQuery(sql, null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void cashOverTwoInvoices_isSavedAndPrintedInTheDaysReportWithBoth() throws Exception {
        assertEquals(5, CollectionsV2.invoices.size());
        // this route's layout has no keypad panel: a phone's screen shows 3 of the documents or more
        assertNull(collections.findViewById(R.id.linKeypad));
        assertTrue(documentsShown(collections) >= 3);
        String shown = Journey.shown(collections.getWindow().getDecorView()).toString();   // the figures' columns named over the list
        // (INV-9103 is dated 46 days back, as the sample data dates it)
        assertTrue(shown, shown.contains("=Amount, =Paid, =Balance, ChkIcon=, tvInvNo=INV-9103, tvTypeRow=Invoice, tvInvDate=" + java.time.LocalDate.now(java.time.ZoneOffset.UTC).minusDays(46).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 00:00, tvAmountRow=600.00, tvPaidRow=0.00, tvBalRow=600.00"));
        CashCollection cash = openCash("750");
        String figures = Journey.shown(cash.getWindow().getDecorView()).toString();   // the keypad open, the total whole above it
        assertTrue(figures, cash.findViewById(R.id.linKeypad).isShown() && figures.contains("=Total, tvTotalAmountCash=750.00,"));
        assertEquals(Activity.RESULT_OK, shadowOf(cash).getResultCode());
        collections.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(0.0, invoice(9103).getBalanceAmount(), 0.001);
        assertEquals(400.0, invoice(9101).getBalanceAmount(), 0.001);

        collections.btnAdd();
        Journey.confirm(dialog());
        Intent next = shadowOf(collections).getNextStartedActivityForResult().intent;
        CollectionSummaryV1 summary = Robolectric.buildActivity(CollectionSummaryV1.class, next).setup().get();
        assertEquals(2, summary.invoiceListView.getCount());
        String ageing = Journey.shown(summary.findViewById(R.id.listView_aging)).toString();   // its four ageing rows whole
        assertTrue(ageing, ageing.matches(".*tv1=0-10, .*tv1=11-20, .*tv1=21-30, .*tv1=30\\+, tv2=1.00, tv3=0.00\\]"));
        String titles = Journey.shown(summary.getWindow().getDecorView()).toString();   // each list under its columns' titles
        assertTrue(titles, titles.contains("=Invoice, =Paid, =Balance, tv1=INV-9103") && titles.contains("=Aging, =Count, =Value, tv1=0-10"));
        summary.onCustomMenuItemSelected(summary.footerToolbar.getMenu().findItem(R.id.item_done));
        int key = summary.savedTransactionKey;
        assertEquals("750.0|750.0|3", text("SELECT (SELECT Amount FROM RtCCD WHERE TypeCode = 1 AND TransactionKey = " + key + ") || '|' || "
                + "(SELECT SUM(PaidAmount) FROM RtARDetail WHERE TransactionKey = " + key + ") || '|' || TransactionType FROM RtCstTrnHeader WHERE TransactionKey = " + key));
        String document = text("SELECT DocumentPrefix || '-' || DocumentNumber FROM RtCstTrnHeader WHERE TransactionKey = " + key);

        // Reports, Daily Report, the collections tab, Print: one line for each invoice the cash settled
        ReportsMenu reports = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        ReportsMainV1 daily = (ReportsMainV1) Journey.tap(reports, reports.getString(R.string.TitleText_DailyReport));
        daily.pager.setCurrentItem(ReportsMainV1.collectionTab);
        Journey.idle();
        ReportsCollectionFragment tab = (ReportsCollectionFragment) daily.pager.getAdapter().instantiateItem(daily.pager, ReportsMainV1.collectionTab);
        Menu footer = ((Toolbar) tab.getView().findViewById(R.id.toolbar_footer)).getMenu();
        tab.handleMenuItem(footer.findItem(Menu.FIRST));
        String printed = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("DailyCollectionReport.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(printed, printed.matches("(?s).*" + document + " +INV-9102 +Cash +150\\.00.*"));
        assertTrue(printed, printed.matches("(?s).*" + document + " +INV-9103 +Cash +600\\.00.*"));
        // with the sample collection COL-1505 of Sample Market (300.00 cash, 200.00 cheque)
        assertTrue(printed, printed.matches("(?s).*Cash +1050\\.00.*Cheque +200\\.00.*Total +1250\\.00.*"));
        // a long press deletes it: its receipt leaves the Print screen's list too
        int row = tab.dataList.size() - 1;
        tab.listView.getOnItemLongClickListener().onItemLongClick(tab.listView, null, row, row);
        assertEquals("Delete|Do you want to delete this collection?", shadowOf(dialog()).getTitle() + "|" + shadowOf(dialog()).getMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("0", text("SELECT COUNT(*) FROM RtPrintLog WHERE DocumentNumber = '" + document + "'"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void cashOverTheBalance_isAskedThenAccepted() {
        CashCollection cash = openCash("800");
        String figures = Journey.shown(cash.getWindow().getDecorView()).toString();   // at the default 320x470 too, the amount whole
        assertTrue(figures, cash.findViewById(R.id.linKeypad).isShown() && figures.contains("etAmount=800,") && figures.contains("=Total, tvTotalAmountCash=800.00,"));
        assertFalse(cash.isFinishing());
        assertEquals(0, CollectionsV2.arrayListPayment.size());
        Journey.confirm(dialog());
        assertTrue(cash.isFinishing());
        assertEquals(800.0, CollectionsV2.arrayListPayment.get(0).getPaymentAmount(), 0.001);
    }

    @Test
    public void cashOfSeveralHundredThousand_isKeptToTheCent() {
        openCash("300000.05");
        Journey.confirm(dialog());    // over the balance: accepted
        assertEquals(300000.05, CollectionsV2.arrayListPayment.get(0).getPaymentAmount(), 0.001);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void cheque_isTakenWithItsBankDetails_andOverTheBalanceAsked() throws Exception {
        tick(9103);
        tapFooter(collections, 3);    // Cheque
        Intent next = shadowOf(collections).getNextStartedActivityForResult().intent;
        ChequeCollection cheque = Robolectric.buildActivity(ChequeCollection.class, next).setup().get();
        // on a phone's screen the balance under its label and the footer's Next (the fields above it scroll)
        String shown = Journey.shown(cheque.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("textView2=Balance, tvBalAmount=600.00") && shown.contains("item_next=Next"));
        assertEquals("Date", cheque.btnDate.getHint().toString());   // the date button's word until a date is picked
        cheque.etAmount.setText("500");
        cheque.btnAdd(null);                                          // no cheque number
        assertEquals("Enter the cheque number.", ShadowToast.getTextOfLatestToast());
        cheque.etChequeNo.setText("123456");
        cheque.btnDate.performClick();
        Calendar today = Calendar.getInstance();
        cheque.dateSetListener.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        cheque.btnAdd(null);                                          // under the balance: asked, No
        assertEquals("The amount is less than the balance. Do you want to continue?", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        cheque.etAmount.setText("650");
        cheque.btnAdd(null);
        assertFalse(cheque.isFinishing());
        Journey.confirm(dialog());
        assertTrue(cheque.isFinishing());
        CollectionsV2.PaymentEntry entry = CollectionsV2.arrayListPayment.get(0);
        assertEquals(2, entry.getType());
        assertEquals("123456", entry.getName());
        assertEquals(cheque.spinnerBank.getSelectedItem().toString(), entry.getDescription());
        assertEquals(cheque.spinnerBranch.getSelectedItem().toString(), entry.getReference());
        assertEquals(650.0, entry.getPaymentAmount(), 0.001);
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void cheque_alreadySavedForTheBankIsRefused() {
        // sample collection 9505 holds cheque 000777 of Sample Bank
        tick(9103);
        tapFooter(collections, 3);    // Cheque
        Intent next = shadowOf(collections).getNextStartedActivityForResult().intent;
        ChequeCollection cheque = Robolectric.buildActivity(ChequeCollection.class, next).setup().get();
        cheque.etChequeNo.setText("000777");
        cheque.etAmount.setText("10");
        cheque.saveCheque("Sample Bank");
        assertFalse(cheque.isFinishing());
        assertEquals(0, CollectionsV2.arrayListPayment.size());
    }

    @Test
    public void creditNotesAndPayments_listedAndSearchedByNumber() {
        tapFooter(collections, 5);    // Credit notes
        CollectionCreditNotesV2 notes = Robolectric.buildActivity(CollectionCreditNotesV2.class,
                shadowOf(collections).getNextStartedActivity()).setup().get();
        assertEquals(1, notes.listView.getCount());
        notes.onSearchTextChanged("9501");
        assertEquals(1, notes.listView.getCount());
        notes.onSearchTextChanged("9102");
        assertEquals(0, notes.listView.getCount());
    }

    @Test
    public void firstCommitV1Screens_runThroughTheirClasses() {
        // Nothing opens Collections and CollectionCreditNotes (README); they list the visited customer's documents.
        Collections v1 = Robolectric.buildActivity(Collections.class).setup().get();
        assertEquals(5, v1.lvCustomerInvoices.getCount());
        CollectionCreditNotes all = Robolectric.buildActivity(CollectionCreditNotes.class).setup().get();
        assertEquals(5, all.listView.getCount());
        all.onSearchTextChanged("9102");
        assertEquals(1, all.listView.getCount());
    }

    @Test
    public void outletBalance_printoutAndPdf() throws Exception {
        BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC).delete();
        tapFooter(collections, 7);
        Journey.confirm(dialog());    // Print
        String sent = BTPrinterConfigTest.printed(1);
        assertTrue(sent, sent.contains("INV-9103") && sent.matches("(?s).*Total Balance +980\\.00.*"));

        tapFooter(collections, 7);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();    // Save as PDF
        Journey.idle();
        String pdf = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("OutletBalance_C1002.pdf")).toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(INV-9103)"));
    }

    @Test
    public void ageingFromTheReports_coversTheRoutesOpenDocuments() {
        // a fresh run of the reports: Reports, Credit Summary (7 open documents of C1001 and C1002, 5,780.00)
        ReportsMenu reports = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        AgingCollectionSummary ageing = (AgingCollectionSummary) Journey.tap(reports,
                reports.getString(R.string.MenuBtnText_CreditSummary_Report));
        assertEquals(4, ((ListView) ageing.findViewById(R.id.listView_aging)).getCount());
        Journey.rowsShown(ageing, R.id.listView_aging);   // its columns named over it
        String shown = Journey.shown(ageing.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("=Ageing, =Count, =Value, tv1=0-10, tv2=3, tv3=2350.00,"));
        int count = 0;
        double value = 0;
        for (String[] bucket : ageing.agingTable) {
            count += Integer.parseInt(bucket[1]);
            value += Double.parseDouble(bucket[2].replace(",", ""));
        }
        assertEquals("0-10", ageing.agingTable[0][0]);
        assertEquals(7, count);
        assertEquals(5780.0, value, 0.001);
    }
}
