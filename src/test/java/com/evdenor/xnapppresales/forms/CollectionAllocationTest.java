package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A collection that sets a credit note against an invoice, from the start on the pre-sales route whose collections
 * offer allocation (routes/PreSales.Allocation.sql): Corner Store's CN-9501 (-120.00) against its INV-9103.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionAllocationTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Scrolls the document's row into view and taps it. */
    static void tap(CollectionsV2 collections, int number) {
        int row = -1;
        for (int i = 0; i < CollectionsV2.invoices.size(); i++) {
            if (CollectionsV2.invoices.get(i).getInvoiceNumber() == number) row = i;
        }
        collections.list.setSelection(row);
        Journey.idle();
        collections.list.performItemClick(null, row, row);
        Journey.idle();
    }

    static String column(Journey journey, String sql) {
        Cursor c = journey.app.dbHelper.rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) rows.append(c.getString(0)).append(';');
        c.close();
        return rows.toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void creditNoteAllocatedToAnInvoice_isSavedWithBothBalances() throws Exception {
        Journey journey = Journey.start("PreSales.Allocation");
        OperationMenu visit = journey.visit("C1002");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        visit.performClickByTitle(visit.getString(R.string.MenuBtnText_Collections));
        Journey.idle();
        // collection mode 1 asks collection or allocation: Allocation
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Journey.idle();
        CollectionsV2 collections = Journey.build(visit, CollectionsV2.class);
        Journey.idle();

        assertTrue(CollectionsScreensTest.documentsShown(collections) >= 3);    // on a phone's screen
        String shown = Journey.shown(collections.getWindow().getDecorView()).toString();   // the figures' columns named over the list
        assertTrue(shown, shown.matches(".*=Amount, =Paid, =Balance, =Collection, .*tvInvNo=INV-9103, .*tvAmountRow=600.00, tvPaidRow=0.00, tvBalRow=600.00, =0.00, .*"));
        // the invoice's row takes the amount keyed (1, 2, 0, OK), the credit note's row its whole balance
        tap(collections, 9103);
        for (int key : new int[]{R.id.btnKeyPad1, R.id.btnKeyPad2, R.id.btnKeyPad0, R.id.btnKeyPadOk}) {
            collections.findViewById(key).performClick();
        }
        tap(collections, 9501);
        collections.btnAdd();
        Journey.confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        Intent next = shadowOf(collections).getNextStartedActivityForResult().intent;
        CollectionSummaryV1 summary = Robolectric.buildActivity(CollectionSummaryV1.class, next).setup().get();
        summary.onCustomMenuItemSelected(summary.footerToolbar.getMenu().findItem(R.id.item_done));
        Journey.idle();
        int key = summary.savedTransactionKey;
        assertEquals("INV-9103|120.0|480.0;CN-9501|-120.0|0.0;", column(journey, "SELECT InvoicePrefix || '-' || InvoiceNumber || '|' || PaidAmount "
                + "|| '|' || BalanceAmount FROM RtARDetail WHERE TransactionKey = " + key + " ORDER BY InvoiceNumber"));
        assertEquals("INV-9103|480.0;CN-9501|0.0;", column(journey, "SELECT InvoiceNumber || '|' || BalanceAmount FROM RtPendingInvoice "
                + "WHERE InvoiceNumber IN ('INV-9103', 'CN-9501') ORDER BY InvoiceNumber DESC"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
