package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CreditControl;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.VisitKeyManager;
import app.data.VisitSession;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

// Jobs of orders for sample customer 1001, reached from the visit's operation menu: an order taken on the keypad
// (OrderTaking, or OrderTakingV2 when the route says so) and saved from its summary, the credit limit alert,
// a held order resumed, and the customer's past sales (SalesHistoryDao).
@RunWith(RobolectricTestRunner.class)
public class OrderTakingTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = startOrderVisit();
        // as the customer profile loads it: limit 5000, balance due 4800
        new CreditControl(app).loadCreditDetails(1001, 1, 1, (byte) 1);
    }

    @After
    public void tearDown() {
        CreditControl.creditLimit = 0;
        CreditControl.customerBalanceDue = 0;
        OrderCalculator.resetState();                              // also empties the shared item lists
        OperationMenu.pendingAutoOpen = false;
        TestBackend.stop();
    }

    /** The sample database with the visit of customer 1001 opened, the route's menu offering the order alone. */
    static XnappPreSalesMain startOrderVisit() throws Exception {
        XnappPreSalesMain app = TestBackend.openDatabase();
        app.stringItems = new ArrayList<>();   // as MainMenu leaves it at start-up
        // the route's menu as the sync stores it: order is the visit's only step
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES (?, ?, ?, ?)", new Object[]{"RouteInfo", -1, "MenuFlags", "00010"});
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
        return app;
    }

    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the visit's operation menu and taps Order. */
    static OperationMenu tapOrder() {
        OperationMenu menu = Robolectric.buildActivity(OperationMenu.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i).id == 1) {
                Shadows.shadowOf(list).performItemClick(i);
            }
        }
        return menu;
    }

    /** Starts the screen the given one started, with its intent; the items load on a worker thread. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 50 && screen instanceof TransactionBase
                && ((TransactionBase) screen).expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            idle(0);
        }
        idle(0);
        return screen;
    }

    /** Opens the first item on the keypad and types the key. */
    static void enterOnFirstItem(TransactionBase screen, int key) {
        screen.expandableList.performItemClick(null, 0, 0);
        idle(0);
        screen.findViewById(key).performClick();
    }

    /** Next on the summary, then Yes on its question; returns the alert shown after it, if any. */
    static AlertDialog confirm(XnappBaseActivity summary) {
        summary.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        idle(5000);                                                // past the double-click guard
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return latest != question && latest.isShowing() ? latest : null;
    }

    Cursor savedOrder() {
        Cursor c = app.dbHelper.rawQuery("SELECT H.TotalQuantity, H.BalanceDueAmount, H.TransmitIndicator, D.ItemNumber, D.ItemQuantity, D.ItemPrice"
                + " FROM RtCstTrnHeader H INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey"
                + " WHERE H.CustomerID = 1001 AND H.VisitKey = " + VisitSession.getVisitKey(), null);
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void orderTakenOnTheKeypadIsSavedFromTheSummary() throws Exception {
        OrderTaking screen = next(tapOrder(), OrderTaking.class);
        enterOnFirstItem(screen, R.id.btnKeyPad5);
        assertEquals(5.0, OrderTaking.items.get(0).getQuantity(), 0.001);

        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        OrderSummary summary = next(screen, OrderSummary.class);
        // 5 x 23.50 plus 5% tax
        assertEquals("123.38", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());
        assertEquals(null, confirm(summary));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(summary).getResultCode());
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle(0);

        Cursor h = savedOrder();
        assertEquals(5.0, h.getDouble(0), 0.001);
        assertEquals(123.375, h.getDouble(1), 0.001);
        assertEquals(0, h.getInt(2));
        assertEquals(3, h.getInt(3));
        assertEquals(5.0, h.getDouble(4), 0.001);
        assertEquals(23.5, h.getDouble(5), 0.001);
        h.close();
    }

    @Test
    public void orderOverTheCreditLimitRaisesTheAlert() throws Exception {
        OrderTaking screen = next(tapOrder(), OrderTaking.class);
        enterOnFirstItem(screen, R.id.btnKeyPad9);
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        OrderSummary summary = next(screen, OrderSummary.class);
        // 9 x 23.50 = 211.50 before tax, more than the 200 left on the customer's credit line
        AlertDialog alert = confirm(summary);
        assertEquals(summary.getString(R.string.Msg_CreditLimit_Exceeded), Shadows.shadowOf(alert).getMessage().toString());
    }

    @Test
    public void orderTakenInTheV2ScreenOverTheCreditLimitIsSavedFlagged() throws Exception {
        // the route's settings for the newer order screen and summary
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'OrderVersion', '1')", new Object[]{});
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'summaryMode', '1')", new Object[]{});
        RouteInfo.store.clear();
        OrderTakingV2 screen = next(tapOrder(), OrderTakingV2.class);
        enterOnFirstItem(screen, R.id.btnKeyPad5);
        // 5 cases of 20 (item 3)
        assertEquals("5/0", OrderTaking.items.get(0).getDisplayQty());
        assertEquals(100.0, OrderTaking.items.get(0).getQuantity(), 0.001);
        View row = screen.expandableList.getExpandableListAdapter().getGroupView(0, true, null, screen.expandableList);
        assertEquals("7/10", ((TextView) row.findViewById(R.id.tvWHStock)).getText().toString()); // 150 in the warehouse

        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        OrderSummaryV2 summary = next(screen, OrderSummaryV2.class);
        // 100 x 23.50 plus 5% tax
        assertEquals("2467.50", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());
        // more than the 200 left on the customer's credit line: the order goes on, flagged
        AlertDialog alert = confirm(summary);
        assertEquals(summary.getString(R.string.Msg_CreditLimit_Exceeded), Shadows.shadowOf(alert).getMessage().toString());
        idle(5000);
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertTrue(summary.isFinishing());
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Thread.sleep(500);                                         // the order is saved on a worker thread
        idle(0);

        Cursor h = savedOrder();
        assertEquals(100.0, h.getDouble(0), 0.001);
        assertEquals(2467.5, h.getDouble(1), 0.001);
        assertEquals(1, h.getInt(2));                              // transmit indicator: over the limit
        assertEquals(3, h.getInt(3));
        h.close();
    }

    @Test
    public void orderHeldOnLeavingIsResumedFromTheOperationMenu() throws Exception {
        OrderTaking screen = next(tapOrder(), OrderTaking.class);
        enterOnFirstItem(screen, R.id.btnKeyPad5);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);             // closes the keypad
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);             // "go back?"
        for (int i = 0; i < 2; i++) {                              // OK, then Hold
            idle(5000);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle(0);
        assertTrue(screen.isFinishing());
        Cursor c = app.dbHelper.rawQuery("SELECT ItemTransactionType, ItemNumber, ItemQuantity, DisplayItemQuantity FROM RtHoldedOrder"
                + " WHERE CustomerID = 1001 AND TransactionType = 1", null);
        assertTrue(c.moveToFirst());
        assertEquals("1 3 5.0 5", c.getInt(0) + " " + c.getString(1) + " " + c.getDouble(2) + " " + c.getString(3));
        c.close();
        OrderCalculator.resetState();                              // the shared item lists, as on a new visit

        OperationMenu menu = tapOrder();
        AlertDialog held = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.Msg_AcceptOrDiscardHeldOrder), Shadows.shadowOf(held).getMessage().toString());
        held.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        OrderTaking resumed = next(menu, OrderTaking.class);
        assertEquals(1, resumed.getIntent().getIntExtra("OrderType", -1));
        assertEquals("3", OrderTaking.items.get(0).getItemNumber());
        assertEquals(5.0, OrderTaking.items.get(0).getQuantity(), 0.001);
    }

    @Test
    public void pastSalesOpenFromTheOrderScreen() throws Exception {
        OrderTaking screen = next(tapOrder(), OrderTaking.class);
        screen.onMenuItemSelected(new RoboMenuItem(3));
        PastSalesOrder pastSales = next(screen, PastSalesOrder.class);
        ListView list = pastSales.findViewById(R.id.lvOrdersList);
        assertEquals(3, list.getCount());
        assertTrue(((String) list.getItemAtPosition(0)).startsWith("2026-12-10   ITM001"));
    }
}
