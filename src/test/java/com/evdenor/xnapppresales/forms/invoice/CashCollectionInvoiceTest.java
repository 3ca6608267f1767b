package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerInfo;

import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

// Job 2: cash against the customer's last invoice, taken on PayInvoice's cash screen in denominations.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")   // room for every denomination row under the keypad
public class CashCollectionInvoiceTest {

    PayInvoice pay;
    Intent toCash;

    // PayInvoice (opened after an invoice) starts the cash screen for the balance of the customer's last invoice
    CashCollectionInvoice openCash() throws Exception {
        new CustomerInfo(SampleDatabase.open()).load(1001);
        pay = Robolectric.buildActivity(PayInvoice.class).setup().get();
        pay.findViewById(R.id.btnPayCash).performClick();
        toCash = Shadows.shadowOf(pay).getNextStartedActivity();
        CashCollectionInvoice cash = Robolectric.buildActivity(CashCollectionInvoice.class, toCash).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return cash;
    }

    @Test
    public void cashCountedInDenominationsIsPaidAgainstTheInvoice() throws Exception {
        CashCollectionInvoice cash = openCash();

        // 2 notes of 10 (denominations 1000,500,200,100,50,20,10,5,1: row 6)
        ListView list = cash.findViewById(R.id.list);
        TextView count = list.getChildAt(6).findViewById(106);
        long t = SystemClock.uptimeMillis();
        count.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cash.findViewById(R.id.btnKeyPad2).performClick();
        assertEquals("20.00", cash.totalAmountView.getText().toString());
        assertEquals(2, CollectionsV2.cnt[6]);

        // less than the invoice balance: confirmed
        cash.onMenuItemSelected(new RoboMenuItem(R.id.item_done));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cash.isFinishing());
        Shadows.shadowOf(pay).receiveResult(toCash, Activity.RESULT_OK, new Intent());
        assertEquals(20, CollectionsV2.arrayListPayment.get(0).getPaymentAmount(), 0.001);
        assertTrue(pay.paidView.getText().toString().endsWith("20.00"));
    }

    @Test
    public void cashAboveTheInvoiceBalanceIsRefused() throws Exception {
        CashCollectionInvoice cash = openCash();
        cash.findViewById(R.id.btnKeyPad9).performClick();       // 9 then 9: 99 on the amount field
        cash.findViewById(R.id.btnKeyPad9).performClick();
        assertEquals(99, cash.totalAmount, 0.001);
        cash.onMenuItemSelected(new RoboMenuItem(R.id.item_done));

        assertTrue(!cash.isFinishing());
        assertEquals(0, CollectionsV2.arrayListPayment.size());
    }
}
