package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import app.invoice.inventory.InvoiceManager;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Van sales, from the start: the payment of the invoice just saved (InvoiceSalesV2Test's path), cash counted in
 * denominations on PayInvoice's cash screen and saved against the invoice; cash above its balance is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CashCollectionInvoiceTest {

    @After
    public void tearDown() {
        InvoiceManager.reset();
        XnappBaseActivity.receiverRegistered = false;   // the chat receiver of this test's screens
        TestBackend.stop();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void cashIsPaidAgainstTheNewInvoiceAndAnExcessIsRefused() throws Exception {
        InvoiceSalesV2 invoice = InvoiceSalesV2Test.openInvoice("C1001");
        InvoiceSalesV2Test.key(invoice, "ITM001", "5");
        InvoiceSalesV2Test.key(invoice, "ITM002", "3");
        PayInvoice pay = (PayInvoice) Journey.build(InvoiceSalesV2Test.confirm(invoice));
        // 5 x 35 + 3 x 12 = 211, 5 % tax 10.55
        assertEquals("221.55", pay.totalView.getText().toString().replaceAll(".* ", ""));
        assertEquals("221.55", pay.balanceView.getText().toString().replaceAll(".* ", ""));

        // 9, 9, 9 on the amount: 999 is more than the balance, and refused
        pay.findViewById(R.id.btnPayCash).performClick();
        Intent toCash = Journey.next(pay, CashCollectionInvoice.class);
        org.robolectric.RuntimeEnvironment.setQualifiers("w320dp-h470dp");    // this one on a small phone
        CashCollectionInvoice cash = (CashCollectionInvoice) Journey.build(toCash);
        for (int i = 0; i < 3; i++) {
            cash.findViewById(R.id.btnKeyPad9).performClick();
        }
        String small = Journey.shown(cash.getWindow().getDecorView()).toString();   // the keypad open, the balance, the amount, a denomination and the total whole
        assertTrue(small, cash.findViewById(R.id.linKeypad).isShown() && small.contains("=Balance, tvAmountCash=221.55, etAmount=999, =Denomination, =Count, =Amount, tvDenominationRow=1000.0,") && small.contains("=Total, tvTotalAmountCash=999.00,"));
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        cash.onMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_done));
        assertEquals(cash.getString(R.string.Msg_AmtGreaterBalAmt), ShadowToast.getTextOfLatestToast());
        assertFalse(cash.isFinishing());

        // 2 notes of 10 (denominations 1000,500,200,100,50,20,10,5,1: row 6) on a new cash screen
        cash.finish();
        pay.findViewById(R.id.btnPayCash).performClick();
        toCash = Journey.next(pay, CashCollectionInvoice.class);
        cash = (CashCollectionInvoice) Journey.build(toCash);
        ListView denominations = cash.findViewById(R.id.list);
        // the amount field named, the denominations' columns under their titles
        assertEquals(cash.getString(R.string.LblText_Amount), ((TextView) cash.findViewById(R.id.etAmount)).getHint().toString());
        assertTrue(Journey.shown(cash.getWindow().getDecorView()).toString(), Journey.shown(cash.getWindow().getDecorView()).toString()
                .contains("=Denomination, =Count, =Amount, tvDenominationRow=1000.0, =0, =0.0,"));
        // the denominations' list shows its rows above the keypad on a phone
        assertTrue(Journey.rowsShown(cash, R.id.list) > 1);
        denominations.setSelection(6);
        Journey.rowsShown(cash, R.id.list);
        TextView count = denominations.findViewById(106);
        long t = SystemClock.uptimeMillis();
        count.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cash.findViewById(R.id.btnKeyPad2).performClick();
        assertEquals("20.00", cash.totalAmountView.getText().toString());
        String labelled = Journey.shown(cash.getWindow().getDecorView()).toString();   // the balance and the total each after its label
        assertTrue(labelled, cash.findViewById(R.id.linKeypad).isShown() && labelled.contains("=Balance, tvAmountCash=221.55,") && labelled.contains("=Total, tvTotalAmountCash=20.00,"));
        cash.onMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_done));
        ((AlertDialog) Journey.waitForDialog(null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Journey.idle();
        assertTrue(cash.isFinishing());
        shadowOf(pay).receiveResult(toCash, Activity.RESULT_OK, new Intent());
        assertEquals("201.55", pay.balanceView.getText().toString().replaceAll(".* ", ""));
        // and a cheque of 100.00, less than the balance (Yes)
        pay.findViewById(R.id.btnPayCheque).performClick();
        Intent toCheque = Journey.next(pay, ChequeCollectionInvoice.class);
        ChequeCollectionInvoice cheque = (ChequeCollectionInvoice) Journey.build(toCheque);
        cheque.etChequeNo.setText("555111");
        cheque.etAmount.setText("100");
        cheque.btnDate.performClick();
        java.util.Calendar today = java.util.Calendar.getInstance();
        cheque.dateSetListener.onDateSet(null, today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        cheque.btnAdd(null);
        Journey.confirm(Journey.waitForDialog(null));
        shadowOf(pay).receiveResult(toCheque, Activity.RESULT_OK, new Intent());
        assertEquals("101.55", pay.balanceView.getText().toString().replaceAll(".* ", ""));
        assertEquals("[=Cheque Total :, tvPayCheques=100.00]", Journey.shown((android.view.View) pay.findViewById(R.id.tvPayCheques).getParent()).toString());

        // Done: the collection summary saves the payment against the invoice
        pay.onCustomMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_done));
        CollectionSummaryV1 summary = (CollectionSummaryV1) Journey.build(Journey.next(pay, CollectionSummaryV1.class));
        // the invoice carries the day's fiscal date, and the summary ages it 0-10
        assertEquals(java.time.LocalDate.now().toString(), pay.invoice.getInvoiceDate());
        ListView aging = summary.findViewById(R.id.listView_aging);
        java.util.Map<?, ?> row = (java.util.Map<?, ?>) aging.getAdapter().getItem(0);
        assertEquals("0-10 1.00", row.get("Aging") + " " + row.get("Nos"));
        String shown = Journey.shown(aging).toString();                 // all four ageing rows whole, below the cheque
        assertTrue(shown, shown.matches("\\[tv1=0-10, tv2=1.00, .*tv1=11-20, .*tv1=21-30, .*tv1=30\\+, .*"));
        TextView value = aging.getChildAt(0).findViewById(R.id.tv3);   // its value on one line, in the column's share (3 of 7)
        assertEquals("101.55 1", value.getText() + " " + value.getLineCount());
        summary.onCustomMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_done));
        assertTrue(summary.isFinishing());
        assertEquals("120 101.55|", InvoiceSalesV2Test.text("SELECT A.PaidAmount, A.BalanceAmount FROM RtARDetail A JOIN RtCstTrnHeader H"
                + " ON H.DocumentNumber = A.InvoiceNumber AND H.TransactionType = 2 AND H.CustomerID = 1001"));
    }
}
