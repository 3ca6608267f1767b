package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteSession;
import app.data.VisitKeyManager;
import app.data.VisitSession;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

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

// Jobs 1-2 of orders: an order taken in OrderTaking for sample customer 1001, saved from OrderSummary.
@RunWith(RobolectricTestRunner.class)
public class OrderTakingTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        app.stringItems = new ArrayList<>();   // as MainMenu leaves it at start-up
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
        // as OperationMenu.startOrderTaking
        OrderCalculator.resetState();
        OrderCalculator.setTransactionDateTime(RouteSession.getTransactionDate());
        OrderCalculator.setCustomerId(CustomerInfo.getCustomerId());
    }

    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void orderTakenOnTheKeypadIsSavedFromTheSummary() throws Exception {
        OrderTaking screen = Robolectric.buildActivity(OrderTaking.class,
                new Intent().putExtra("OrderType", 0)).setup().get();
        // the items load on a worker thread and reach the list through the main looper
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            idle(0);
        }
        screen.expandableList.performItemClick(null, 0, 0);      // opens the first item on the keypad
        screen.findViewById(R.id.btnKeyPad5).performClick();
        assertEquals(5.0, OrderTaking.items.get(0).getQuantity(), 0.001);

        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Intent toSummary = Shadows.shadowOf(screen).getNextStartedActivity();
        OrderSummary summary = Robolectric.buildActivity(OrderSummary.class, toSummary).setup().get();
        idle(0);
        // 5 x 23.50 plus 5% tax
        assertEquals("123.38", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());

        summary.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        idle(5000);                                                // past the double-click guard
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(summary.isFinishing());
        Shadows.shadowOf(screen).receiveResult(toSummary, Activity.RESULT_OK, new Intent());
        idle(0);

        Cursor h = app.dbHelper.rawQuery("SELECT H.TransactionKey, H.TotalQuantity, H.BalanceDueAmount, D.ItemNumber, D.ItemQuantity, D.ItemPrice"
                + " FROM RtCstTrnHeader H INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey"
                + " WHERE H.CustomerID = 1001 ORDER BY H.TransactionKey DESC", null);
        assertTrue(h.moveToFirst());
        assertEquals(5.0, h.getDouble(1), 0.001);
        assertEquals(123.375, h.getDouble(2), 0.001);
        assertEquals(3, h.getInt(3));
        assertEquals(5.0, h.getDouble(4), 0.001);
        assertEquals(23.5, h.getDouble(5), 0.001);
        h.close();
    }
}
