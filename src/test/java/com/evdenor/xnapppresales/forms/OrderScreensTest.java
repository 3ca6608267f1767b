package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import app.data.OrderCalculator;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

// Screens the order-taking flow of sample customer C1001 opens, from the start on the pre-sales route: the proof
// of delivery signature and the summary's other items.
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

    @After
    public void tearDown() {
        OrderCalculator.resetState();
        TestBackend.stop();
    }

    @Test
    public void proofOfDelivery_signatureSavedForTheTransaction() throws Exception {
        Journey journey = Journey.start();
        OrderTaking order = (OrderTaking) OrderTakingTest.open(journey, TestBackend.PRE_SALES);
        order.startCapturePod();
        Intent intent = Shadows.shadowOf(order).getNextStartedActivity();
        CapturePOD screen = (CapturePOD) Journey.build(intent);
        screen.findViewById(R.id.btnPODSave).performClick();
        assertTrue(!screen.isFinishing());            // nothing signed yet
        long t = SystemClock.uptimeMillis();
        screen.signatureView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.signatureView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 40, 0));
        screen.findViewById(R.id.btnPODSave).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Cursor c = journey.app.dbHelper.rawQuery("SELECT SignaturePath FROM RtOrderComments WHERE TransactionKey = ?",
                new String[]{String.valueOf(intent.getIntExtra(CapturePOD.TRANSACTION_KEY, -1))});
        assertTrue(c.moveToFirst());
        assertTrue(new File(c.getString(0)).exists());
        c.close();
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void otherItems_tappedLinesMarkedAndSummaryReloaded() throws Exception {
        OrderTaking order = (OrderTaking) OrderTakingTest.open(Journey.start(), TestBackend.PRE_SALES);
        OrderTakingTest.type(order, "ITM003", R.id.btnKeyPad5);
        OrderTakingTest.idle(100);                                     // the open row, above the keypad: code, name, quantity
        String open = Journey.shown(order.expandableList).toString();
        assertTrue(open, open.matches(".*tvItemCode=ITM003, tvItemDesc=Potato Chips 45g x20, (imgPromo, )?=0/5, .*"));
        order.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        CustPromotionList promotions = OrderTakingTest.next(order, CustPromotionList.class);
        promotions.onCustomMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Shadows.shadowOf(order).receiveResult(Shadows.shadowOf(order).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        OrderSummary summary = OrderTakingTest.next(order, OrderSummary.class);
        ListView lines = OrderTakingTest.summaryLines(summary, 1);
        TextView quantity = lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv3);
        assertEquals("0/5", quantity.getText().toString());          // the chips line's quantity as keyed: no cases, 5 bags
        assertTrue(Journey.rowsShown(summary, R.id.listView_OrderSummary) > 0);   // on a phone's screen
        String shown = Journey.shown(summary.getWindow().getDecorView()).toString();   // the columns' titles over the line
        assertTrue(shown, shown.contains("tvItemCode=Code, =Item, tvOrder=Qty, tvValue=Value, tvTax=Total, tv1=ITM003"));
        android.widget.ScrollView totals = (android.widget.ScrollView) summary.findViewById(R.id.txtCustCode).getParent().getParent();
        totals.scrollTo(0, ((android.view.View) summary.findViewById(R.id.editTextDeliveryDate).getParent()).getTop());
        String end = Journey.shown(totals).toString();   // the totals scrolled to the date: no blank row or field, the date after its label
        assertTrue(end, !end.matches("(?s).*\\w=[,\\]].*") && end.contains("=Delivery Date, editTextDeliveryDate="));
        summary.onMenuItemSelected(new RoboMenuItem(1));               // the order note: its field and counter only
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        OrderTakingTest.idle(100);
        assertEquals("[etCommentText=, tvRemainChr=100/100]", Journey.shown(note.findViewById(android.R.id.content)).toString());
        assertEquals(264, note.findViewById(R.id.etCommentText).getWidth());   // the field across a 280 dp dialog
        note.dismiss();
        summary.onMenuItemSelected(new RoboMenuItem(4));               // other items
        PremiumOrder screen = OrderTakingTest.next(summary, PremiumOrder.class);
        OrderData.OrderItem line = PremiumOrder.orderItems.get(0);
        Shadows.shadowOf((ListView) screen.findViewById(R.id.lvOrdersList)).performItemClick(0);
        screen.findViewById(R.id.btnOrdersListDone).performClick();
        assertTrue(line.isPremium());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
