package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.util.AppConfig;
import app.util.AppUtils;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

import app.data.AppSettings;
import app.util.AppConstants;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.zebra.android.comm.BluetoothPrinterConnection;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

// Collections of the sample customer 1002 (open INV-9103 600.00, INV-9102 150.00, INV-9101 400.00,
// credit note CN-9501 -120.00, payment PAY-9601 -50.00), opened from the visit menu as CollectionsV2.
@RunWith(RobolectricTestRunner.class)
public class CollectionsScreensTest {

    XnappPreSalesMain app;
    CollectionsV2 collections;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        new CustomerInfo(app).load(1002);
        AppConfig.overpayPromptMode = 1;
        collections = openCollections();
    }

    // The visit menu of the customer (every item open), its Collections item tapped.
    static CollectionsV2 openCollections() {
        RouteInfo.store.put("MenuFlags", "11111");
        OperationMenu visit = Robolectric.buildActivity(OperationMenu.class,
                new Intent().putExtra("Calling Class", "CustomerProfile")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        visit.performClickByTitle(visit.getString(R.string.MenuBtnText_Collections));
        Intent next = shadowOf(visit).getNextStartedActivity();
        assertEquals(CollectionsV2.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CollectionsV2.class, next).setup().get();
    }

    // Taps a footer item of the collections screen (its one-click menu).
    static void tapFooter(CollectionsV2 screen, int id) {
        screen.onMenuItemSelected(screen.footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu().findItem(id));
    }

    @After
    public void tearDown() {
        AppConfig.overpayPromptMode = 0;
        AppConfig.printerAddress = "";
        TestBackend.stop();
    }

    CollectionsV2.Invoice invoice(int number) {
        for (CollectionsV2.Invoice i : CollectionsV2.invoices) if (i.getInvoiceNumber() == number) return i;
        return null;
    }

    // Taps the row of an open invoice, which ticks it.
    void tick(int number) {
        int row = CollectionsV2.invoices.indexOf(invoice(number));
        collections.list.performItemClick(null, row, row);
    }

    // Ticks INV-9103 and INV-9102 (750.00) and opens the cash screen the way the cash button does.
    CashCollection openCash(String amount) {
        tick(9103);
        tick(9102);
        return cashScreen(amount);
    }

    CashCollection cashScreen(String amount) {
        tapFooter(collections, 1);    // Cash
        Intent next = shadowOf(collections).getNextStartedActivityForResult().intent;
        CashCollection cash = Robolectric.buildActivity(CashCollection.class, next).setup().get();
        cash.setValue(amount);
        cash.btnAdd(null);
        return cash;
    }

    static void clickPositive() {
        // past the dialogs' double-click interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    double scalar(String sql) {
        Cursor c = app.dbHelper.rawQuery(sql, null);
        c.moveToFirst();
        double v = c.getDouble(0);
        c.close();
        return v;
    }

    @Test
    public void cash_isAllocatedToTheTickedInvoicesAndSaved() {
        assertEquals(5, CollectionsV2.invoices.size());
        CashCollection cash = openCash("750");
        assertTrue(cash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cash).getResultCode());

        collections.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(0.0, invoice(9103).getBalanceAmount(), 0.001);
        assertEquals(0.0, invoice(9102).getBalanceAmount(), 0.001);
        assertEquals(400.0, invoice(9101).getBalanceAmount(), 0.001);

        collections.btnAdd();
        clickPositive();
        Intent next = shadowOf(collections).getNextStartedActivityForResult().intent;
        CollectionSummaryV1 summary = Robolectric.buildActivity(CollectionSummaryV1.class, next).setup().get();
        assertEquals(2, summary.invoiceListView.getCount());
        summary.onCustomMenuItemSelected(summary.footerToolbar.getMenu().findItem(R.id.item_done));
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());

        int key = summary.savedTransactionKey;
        assertEquals(750.0, scalar("SELECT Amount FROM RtCCD WHERE TypeCode = 1 AND TransactionKey = " + key), 0.001);
        assertEquals(750.0, scalar("SELECT SUM(PaidAmount) FROM RtARDetail WHERE TransactionKey = " + key), 0.001);
        assertEquals(0.0, scalar("SELECT BalanceAmount FROM RtPendingInvoice WHERE InvoiceNumber = 'INV-9103'"), 0.001);
        assertEquals(3.0, scalar("SELECT TransactionType FROM RtCstTrnHeader WHERE TransactionKey = " + key), 0.001);
    }

    @Test
    public void cashOverTheBalance_refusedOrAskedFirst() {
        AppConfig.overpayPromptMode = 0;
        CashCollection refused = openCash("800");
        assertFalse(refused.isFinishing());
        assertEquals(0, CollectionsV2.arrayListPayment.size());
        AppConfig.overpayPromptMode = 1;
        CashCollection cash = cashScreen("800");
        assertFalse(cash.isFinishing());
        assertEquals(0, CollectionsV2.arrayListPayment.size());
        clickPositive();
        assertTrue(cash.isFinishing());
        assertEquals(800.0, CollectionsV2.arrayListPayment.get(0).getPaymentAmount(), 0.001);
    }

    @Test
    public void cheque_isTakenWithItsBankDetails() {
        tick(9103);
        tapFooter(collections, 3);    // Cheque
        Intent next = shadowOf(collections).getNextStartedActivityForResult().intent;
        ChequeCollection cheque = Robolectric.buildActivity(ChequeCollection.class, next).setup().get();
        cheque.etChequeNo.setText("123456");
        cheque.etAmount.setText("600");
        cheque.btnDate.performClick();
        Calendar today = Calendar.getInstance();
        cheque.dateSetListener.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        cheque.btnAdd(null);
        assertTrue(cheque.isFinishing());
        CollectionsV2.PaymentEntry entry = CollectionsV2.arrayListPayment.get(0);
        assertEquals(2, entry.getType());
        assertEquals("123456", entry.getName());
        assertEquals(cheque.spinnerBank.getSelectedItem().toString(), entry.getDescription());
        assertEquals(cheque.spinnerBranch.getSelectedItem().toString(), entry.getReference());
        assertEquals(600.0, entry.getPaymentAmount(), 0.001);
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
    public void creditNotes_listedAndSearchedByInvoiceNumber() {
        tapFooter(collections, 5);
        CollectionCreditNotesV2 notes = Robolectric.buildActivity(CollectionCreditNotesV2.class,
                shadowOf(collections).getNextStartedActivity()).setup().get();
        assertEquals(1, notes.listView.getCount());
        notes.onSearchTextChanged("9501");
        assertEquals(1, notes.listView.getCount());
        notes.onSearchTextChanged("9102");
        assertEquals(0, notes.listView.getCount());
        CollectionCreditNotes all = Robolectric.buildActivity(CollectionCreditNotes.class).setup().get();
        assertEquals(5, all.listView.getCount());
        all.onSearchTextChanged("9102");
        assertEquals(1, all.listView.getCount());
    }

    @Test
    public void ageing_putsTheOpenBalancesInFourBuckets() {
        int[] ages = {5, 15, 25, 40, 45};
        for (int i = 0; i < ages.length; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, -ages[i]);
            CollectionsV2.invoices.get(i).setInvoiceDate(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(day.getTime()));
        }
        // Reports menu, credit summary
        ReportsMenu menu = Robolectric.buildActivity(ReportsMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((android.widget.ListView) menu.findViewById(R.id.lv_MainMenu)).performItemClick(null, 1, 1);
        AgingCollectionSummary ageing = Robolectric.buildActivity(AgingCollectionSummary.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("0-10", ageing.agingTable[0][0]);
        assertEquals("1", ageing.agingTable[0][1]);
        assertEquals("2", ageing.agingTable[3][1]);
        assertEquals(4, ageing.agingListView.getCount());
    }

    @Test
    public void outletBalance_printoutAndPdf() throws Exception {
        String mac = "00:11:22:33:44:55";
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(mac)));
        AppConfig.printerAddress = mac;
        File prn = BluetoothPrinterConnection.printerFile(mac);
        prn.delete();
        AppSettings.store.put("ClientCode", AppConstants.OUTLET_REPORT_CODE);
        AppSettings.store.put("PdfReportEnabled", "1");
        CollectionsV2 screen = openCollections();

        tapFooter(screen, 7);
        clickPositive();    // Print
        for (int i = 0; i < 100 && prn.length() == 0; i++) Thread.sleep(50);
        String sent = new String(Files.readAllBytes(prn.toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("INV-9103") && sent.matches("(?s).*Total Balance +980\\.00.*"));

        tapFooter(screen, 7);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();    // Save as PDF
        shadowOf(Looper.getMainLooper()).idle();
        String pdf = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath(
                "OutletBalance_" + CustomerInfo.getCustomerCode() + ".pdf")).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(INV-9103)"));
    }
}
