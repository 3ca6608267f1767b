package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.VisitKeyManager;
import app.data.VisitSession;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData.OrderItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

// Job 1 of returns-stock-promo: a return for customer 1001 taken from the visit menu, reviewed in
// ReturnSummary and saved as the pre-sales return transaction.
@RunWith(RobolectricTestRunner.class)
public class ReturnsDamagesTest {

    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The visit menu of customer 1001 (every menu offered), with the item of the given title tapped. */
    static Intent openFromVisitMenu(XnappPreSalesMain app, int title) throws Exception {
        app.stringItems = new java.util.ArrayList<>();
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
        RouteInfo.store.put("MenuFlags", "11111");
        OperationMenu menu = Robolectric.buildActivity(OperationMenu.class).setup().get();
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5000);   // past the double-tap guard
        menu.performClickByTitle(menu.getString(title));
        return Shadows.shadowOf(menu).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        RouteInfo.store.clear();        // the menu flags set here are read again from the database
        ReturnsDamages.returnsDamagesList.clear();
        ReturnsDamages.cachedItemsCursor = null;       // set by OperationMenu.startReturnsDamages
        ReturnsDamages.previousTransactionCursor = null;
        OrderCalculator.resetState();
    }

    /** The returns screen opened from the visit menu, with its first item open on the keypad. */
    static ReturnsDamages openFirstItem(XnappPreSalesMain app) throws Exception {
        Intent open = openFromVisitMenu(app, R.string.MenuBtnText_Returns);
        ReturnsDamages screen = Robolectric.buildActivity(ReturnsDamages.class, open).setup().get();
        // the lines load on a worker thread and are shown through the main looper
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.expandableList.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        StockTakeTest.layout(screen.expandableList);
        return screen;
    }

    static void type3(ReturnsDamages screen) {
        screen.findViewById(R.id.btnKeyPad3).performClick();
        StockTakeTest.layout(screen.expandableList);
    }

    @Test
    public void returnTakenFromTheVisitMenuIsSavedWithItsReason() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        // the user opens the first item, types 3 on the keypad and picks its first reason
        ReturnsDamages screen = openFirstItem(app);
        type3(screen);
        Spinner reason = screen.expandableList.getChildAt(1).findViewById(R.id.spinnerReason);
        reason.setSelection(1);
        StockTakeTest.layout(screen.expandableList);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        OrderItem line = ReturnsDamages.returnsDamagesList.get(0);
        assertEquals("2", line.getTransactionType());      // returns (not damages) by default
        assertEquals("1", line.getReasonCode());

        // Next opens the review (3 x 36.00 return price); its Next asks to continue and Yes saves
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        Intent review = Shadows.shadowOf(screen).getNextStartedActivity();
        ReturnSummary summary = Robolectric.buildActivity(ReturnSummary.class, review).setup().get();
        assertEquals("-113.40", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());   // with 5% tax
        summary.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        idle(5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Shadows.shadowOf(screen).receiveResult(review, Shadows.shadowOf(summary).getResultCode(), Shadows.shadowOf(summary).getResultIntent());
        idle(0);
        assertTrue(ReturnsDamages.returnsDamagesList.isEmpty());   // the saved return is cleared

        // an order-document header (type 1, as OrderCalculator.getPreviousReturnHeaders reads returns)
        // with the return line (type 2) and its reason
        Cursor c = app.dbHelper.rawQuery("SELECT H.TransactionType, H.TotalCreditSales, D.TransactionType, D.ItemNumber, D.ItemQuantity, R.ReasonCode"
                + " FROM RtCstTrnHeader H INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey"
                + " INNER JOIN RtReturnExchange R ON R.TransactionKey = H.TransactionKey AND R.ItemNumber = D.ItemNumber"
                + " WHERE H.CustomerID = 1001", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals(108.0, c.getDouble(1), 0.001);
        assertEquals(2, c.getInt(2));
        assertEquals(1, c.getInt(3));
        assertEquals(3.0, c.getDouble(4), 0.001);
        assertEquals("1", c.getString(5));
        c.close();
    }

    @Test
    public void aQuantityWithoutAReasonIsNotTaken() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        ReturnsDamages screen = openFirstItem(app);
        type3(screen);
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        assertEquals(null, Shadows.shadowOf(screen).getNextStartedActivity());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.Msg_ReturnsNotTaken), Shadows.shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aDamageTakesTheDamageReasonsAndPrice() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        ReturnsDamages screen = openFirstItem(app);
        screen.findViewById(R.id.btnKeyPadAvailable).performClick();      // returns -> damages
        StockTakeTest.layout(screen.expandableList);
        type3(screen);
        Spinner reason = screen.expandableList.getChildAt(1).findViewById(R.id.spinnerReason);
        assertEquals("Broken", reason.getItemAtPosition(1).toString());   // damage reasons (list 51)
        reason.setSelection(1);
        StockTakeTest.layout(screen.expandableList);
        idle(0);
        OrderItem line = ReturnsDamages.returnsDamagesList.get(0);
        assertEquals("3", line.getTransactionType());

        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        ReturnSummary summary = Robolectric.buildActivity(ReturnSummary.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("-94.50", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());   // 3 x 30.00 + 5%
    }
}
