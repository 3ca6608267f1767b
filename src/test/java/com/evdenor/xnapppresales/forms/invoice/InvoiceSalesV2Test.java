package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SequenceCounter;
import app.data.TransactionHeader;
import app.data.VisitKeyManager;
import app.data.VisitSession;
import app.invoice.inventory.InvoiceInventoryUpdater;
import app.invoice.inventory.InvoiceManager;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

// Job 1: a van-sales invoice for sample customer 1001 keyed in InvoiceSalesV2 (as OperationMenu opens it with
// no held invoice), reviewed in the invoice summary and confirmed.
@RunWith(RobolectricTestRunner.class)
public class InvoiceSalesV2Test {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        app.stringItems = new ArrayList<>();
        SequenceCounter.reset();
        InvoiceManager.reset();
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
        OrderCalculator.resetState();
        OrderCalculator.setTransactionDateTime(RouteSession.getTransactionDate());
        OrderCalculator.setCustomerId(CustomerInfo.getCustomerId());
    }

    @After
    public void tearDown() {
        RouteInfo.store.clear();   // summaryMode set by a test is read again from the database
        InvoiceManager.reset();     // the invoice lines are a static list
    }

    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Opens the invoice screen, keys 5 on its first line (item 3: items 1 and 2 are in the customer's route
    // book) and goes Next: returns the summary intent.
    static Intent keyInvoice(InvoiceSalesV2 screen) throws Exception {
        for (int i = 0; i < 50 && screen.itemList.isEmpty(); i++) {
            Thread.sleep(100);
            idle(0);
        }
        screen.expandableList.performItemClick(null, 0, 0);
        screen.findViewById(R.id.btnKeyPad5).performClick();
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        assertEquals("ITM003", screen.itemList.get(0).getItemCode());
        assertEquals(5.0, screen.itemList.get(0).getQty(), 0.001);
        screen.onToolbarItem(new RoboMenuItem(R.id.item_next));
        idle(3000);
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    private double value(String sql) {
        Cursor c = app.dbHelper.rawQuery(sql, null);
        c.moveToFirst();
        double v = c.getDouble(0);
        c.close();
        return v;
    }

    @Test
    public void invoiceConfirmedFromTheSummaryIsSavedAndReducesVanStock() throws Exception {
        InvoiceSalesV2 screen = Robolectric.buildActivity(InvoiceSalesV2.class, new Intent()).setup().get();
        Intent toSummary = keyInvoice(screen);
        InvoiceSummary summary = Robolectric.buildActivity(InvoiceSummary.class, toSummary).setup().get();
        idle(0);
        assertTrue(((TextView) summary.findViewById(R.id.txtNetAmt)).getText().toString().endsWith("117.50"));

        summary.onToolbarItem(new RoboMenuItem(R.id.item_next));
        idle(5000);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5000);
        // the sample customer pays on credit and is over its limit: the invoice is only flagged
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertTrue(summary.isFinishing());
        Shadows.shadowOf(screen).receiveResult(toSummary, Shadows.shadowOf(summary).getResultCode(), Shadows.shadowOf(summary).getResultIntent());
        idle(0);
        assertEquals(PayInvoice.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        int key = TransactionHeader.getTransactionKey();
        assertEquals(2, value("SELECT TransactionType FROM RtCstTrnHeader WHERE TransactionKey = " + key + " AND CustomerID = 1001"), 0);
        assertEquals(5, value("SELECT ItemQuantity FROM RtCstTrnDetail WHERE TransactionKey = " + key + " AND ItemNumber = 3"), 0.001);
        assertEquals(5, value("SELECT SaleQty FROM RtRouteInventory WHERE InventoryKey = 1 AND ItemNumber = 3"), 0.001);

        InvoiceInventoryUpdater updater = new InvoiceInventoryUpdater(app);
        assertTrue(updater.isStockAvailableForRollback(key));
        updater.rollbackInvoice(key);
        assertEquals(0, value("SELECT SaleQty FROM RtRouteInventory WHERE InventoryKey = 1 AND ItemNumber = 3"), 0.001);
    }

    @Test
    public void routeSummaryModeReviewsTheInvoiceInSummaryV2() throws Exception {
        RouteInfo.store.put("summaryMode", "1");
        InvoiceSalesV2 screen = Robolectric.buildActivity(InvoiceSalesV2.class, new Intent()).setup().get();
        Intent toSummary = keyInvoice(screen);
        assertEquals(InvoiceSummaryV2.class.getName(), toSummary.getComponent().getClassName());
        InvoiceSummaryV2 summary = Robolectric.buildActivity(InvoiceSummaryV2.class, toSummary).setup().get();
        idle(0);
        assertTrue(((TextView) summary.findViewById(R.id.txtNetAmt)).getText().toString().endsWith("117.50"));
    }
}
