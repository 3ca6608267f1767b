package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import app.data.TransactionHeader;
import app.invoice.inventory.InvoiceManager;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2Test;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Van sales with invoice flow 2 (route VanSales.Grn), from the start: the confirmed invoice opens its GRN entry;
 * the GRN number and reason are kept with the invoice and sent with the mid-day upload, and a GRN without a photo or a reason is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GRNEntryTest {

    @After
    public void tearDown() {
        InvoiceManager.reset();
        XnappBaseActivity.receiverRegistered = false;   // the chat receiver of this test's screens
        TestBackend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void grnNumberAndReasonAreKeptWithTheInvoice() throws Exception {
        Journey journey = Journey.start("VanSales.Grn");
        OperationMenu visit = journey.visit("C1001");
        InvoiceSalesV2 invoice = InvoiceSalesV2Test.openInvoice(visit);
        InvoiceSalesV2Test.key(invoice, "ITM001", "5");
        InvoiceSalesV2Test.key(invoice, "ITM002", "3");
        GRNEntry grn = (GRNEntry) Journey.build(InvoiceSalesV2Test.confirm(invoice));
        assertEquals(grn.getString(R.string.MessageTxt_EnterGRNNumber), ((EditText) grn.findViewById(R.id.etGRN)).getHint().toString());
        ((EditText) grn.findViewById(R.id.etGRN)).setText("GRN77");
        // the photo has the screen's room under the number
        assertTrue(grn.findViewById(R.id.imageGRN).getHeight() * 2 > grn.getWindow().getDecorView().getHeight());

        // Next with no photo or reason: either one is asked for
        grn.onToolbarItemSelected(grn.toolbar.getMenu().findItem(R.id.item_next));
        AlertDialog prompt = Journey.waitForDialog("Take a GRN photo or select a reason.");
        Journey.confirm(prompt);
        assertFalse(grn.isFinishing());

        grn.onToolbarItemSelected(grn.toolbar.getMenu().findItem(2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);      // "Short delivery"
        assertFalse(grn.findViewById(R.id.reasonGRN).isShown());                // no stale "Select GRN Reason" line
        grn.onToolbarItemSelected(grn.toolbar.getMenu().findItem(R.id.item_next));
        Journey.idle();
        assertTrue(grn.isFinishing());
        assertEquals("GRN77 2|", InvoiceSalesV2Test.text("SELECT H.ExternalDocNo, C.GRNReasonID FROM RtCstTrnHeader H JOIN RtOrderComments C"
                + " ON C.TransactionKey = H.TransactionKey AND C.VisitKey = H.VisitKey WHERE H.TransactionKey = " + TransactionHeader.getTransactionKey()));

        // an invoice sent before (the download's INV-1601): the visit's Print opens its GRN read-only, the saved reason shown
        PrintTransaction print = (PrintTransaction) Journey.tap(visit, visit.getString(R.string.TitleText_PrintTransaction));
        assertTrue(Journey.rowsShown(print, print.documentListView.getId()) > 0);
        int row = 0;
        while (!"INV-1601".equals(print.documentList.get(row).get(print.columnKeys[1]))) row++;
        print.documentListView.getChildAt(row).findViewById(R.id.linPrintTransList).performLongClick();
        GRNEntry sent = Journey.build(print, GRNEntry.class);
        assertTrue(sent.findViewById(R.id.reasonGRN).isShown());
        assertEquals("GRN55 Short delivery", ((EditText) sent.findViewById(R.id.etGRN)).getText() + " " + ((TextView) sent.findViewById(R.id.reasonGRN)).getText());

        // the mid-day upload sends the GRN section (7) too
        XnappSync sync = XnappSyncTest.openSync(journey);
        XnappSyncTest.tapRow(sync, R.string.MenuBtnText_Midday);
        Journey.confirm(Journey.waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
        Journey.waitForDialog(sync.getString(R.string.Msg_MiddayUploadSuccess));
        String calls = TestBackend.server.calls.toString();
        assertTrue(calls, calls.contains("POST UploadSection") && calls.contains("section=7"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
