package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.VisitKeyManager;
import app.data.VisitSession;
import app.util.AppConstants;

import com.evdenor.xnapppresales.TestBackend;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

// Jobs 1-2 of orders: an order taken for sample customer 1001 from the visit's operation menu and saved.
@RunWith(RobolectricTestRunner.class)
public class OrderTakingTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        app.stringItems = new ArrayList<>();   // as MainMenu leaves it at start-up
        // the route's menu as the sync stores it: order is the visit's only step
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'MenuFlags', '00010')", new Object[]{});
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the visit's operation menu and taps Order; returns the order screen it starts. */
    static Intent tapOrder() {
        OperationMenu menu = Robolectric.buildActivity(OperationMenu.class).setup().get();
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        System.out.println("ORD after setup: " + next + " items=" + menu.menuItems.size());
        if (next == null) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            ListView list = menu.findViewById(R.id.lv_MainMenu);
            for (int i = 0; i < menu.menuItems.size(); i++) {
                if (menu.menuItems.get(i).id == 1 && menu.menuItems.get(i).title.equals(menu.getString(R.string.MenuBtnText_Order))) {
                    Shadows.shadowOf(list).performItemClick(i);
                }
            }
            next = Shadows.shadowOf(menu).getNextStartedActivity();
        }
        return next;
    }

    static void waitForList(com.evdenor.xnapppresales.adapter.TransactionBase screen) throws InterruptedException {
        // the items load on a worker thread and reach the list through the main looper
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            idle(0);
        }
    }

    static void dumpLog() throws Exception {
        java.io.File[] fs = new java.io.File(AppConstants.basePath + "/Logs").listFiles();
        if (fs != null) for (java.io.File f : fs) {
            for (String l : java.nio.file.Files.readAllLines(f.toPath())) if (l.contains(" | ") || l.contains("at com.evdenor") || l.contains("at app.")) System.out.println("LOG " + l);
            f.delete();
        }
    }

    @Test
    public void orderTakenOnTheKeypadIsSavedFromTheSummary() throws Exception {
        Intent toOrder = tapOrder();
        assertEquals(OrderTaking.class.getName(), toOrder.getComponent().getClassName());
        OrderTaking screen = Robolectric.buildActivity(OrderTaking.class, toOrder).setup().get();
        waitForList(screen);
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

    @Test
    public void orderTakenInTheV2ScreenIsSavedFromItsSummary() throws Exception {
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'OrderVersion', '1')", new Object[]{});
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'summaryMode', '1')", new Object[]{});
        RouteInfo.store.clear();
        Intent toOrder = tapOrder();
        assertEquals(OrderTakingV2.class.getName(), toOrder.getComponent().getClassName());
        OrderTakingV2 screen = Robolectric.buildActivity(OrderTakingV2.class, toOrder).setup().get();
        Thread.sleep(1500); idle(0);
        dumpLog();
        waitForList(screen);
        System.out.println("ORD v2 items " + OrderTaking.items.size());
        screen.expandableList.performItemClick(null, 0, 0);
        idle(0);
        screen.findViewById(R.id.btnKeyPad5).performClick();
        System.out.println("ORD v2 qty " + OrderTaking.items.get(0).getQuantity() + " " + OrderTaking.items.get(0).getDisplayQty());
        dumpLog();
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        System.out.println("ORD v2 after ok " + OrderTaking.items.get(0).getQuantity());
        order.OrderData.OrderItem spy = new order.OrderData().new OrderItem() {
            @Override public void setQuantity(double q) { if (q == 0) new Throwable("ORD SPY").printStackTrace(System.out); super.setQuantity(q); }
        };
        for (java.lang.reflect.Field f : order.OrderData.OrderItem.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true); f.set(spy, f.get(OrderTaking.items.get(0)));
        }
        OrderTaking.items.set(0, spy);
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Intent toSummary = Shadows.shadowOf(screen).getNextStartedActivity();
        System.out.println("ORD v2 next " + toSummary + " " + OrderTaking.items.get(0).getQuantity());
        org.robolectric.android.controller.ActivityController<OrderSummaryV2> sc = Robolectric.buildActivity(OrderSummaryV2.class, toSummary).create();
        System.out.println("ORD v2 after create " + OrderTaking.items.get(0).getQuantity());
        sc.start().postCreate(null);
        System.out.println("ORD v2 after start " + OrderTaking.items.get(0).getQuantity());
        sc.resume();
        System.out.println("ORD v2 after resume " + OrderTaking.items.get(0).getQuantity() + " " + System.identityHashCode(OrderTaking.items.get(0)));
        Thread.sleep(1000);
        System.out.println("ORD v2 after sleep " + OrderTaking.items.get(0).getQuantity() + " " + System.identityHashCode(OrderTaking.items.get(0)));
        for (int k = 0; k < 40; k++) {
            android.os.MessageQueue q = Looper.getMainLooper().getQueue();
            java.lang.reflect.Field mf = android.os.MessageQueue.class.getDeclaredField("mMessages"); mf.setAccessible(true);
            android.os.Message m = (android.os.Message) mf.get(q);
            if (m == null) break;
            String d = String.valueOf(m.getCallback()) + " " + m.getTarget() + " what=" + m.what;
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            System.out.println("ORD task " + d + " -> " + OrderTaking.items.get(0).getQuantity());
        }
        System.out.println("ORD v2 after idle " + OrderTaking.items.get(0).getQuantity() + " " + System.identityHashCode(OrderTaking.items.get(0)));
        sc.visible();
        OrderSummaryV2 summary = sc.get();
        Thread.sleep(1000); idle(0);
        System.out.println("ORD v2 after summary " + OrderTaking.items.get(0).getQuantity());
        System.out.println("ORD v2 total " + ((TextView) summary.findViewById(R.id.txtTotalVal)).getText());
        dumpLog();
        summary.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        idle(5000);
        System.out.println("ORD v2 dialog " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() + " " + (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? "" : Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        System.out.println("ORD v2 finishing " + summary.isFinishing() + " " + app.stringItems + " " + OrderTaking.items.size() + " " + (OrderTaking.items.isEmpty() ? -1 : OrderTaking.items.get(0).getQuantity()));
        Shadows.shadowOf(screen).receiveResult(toSummary, Activity.RESULT_OK, new Intent());
        Thread.sleep(1000); idle(0);
        dumpLog();
        Cursor h = app.dbHelper.rawQuery("SELECT H.TransactionKey, H.TotalQuantity, H.BalanceDueAmount, D.ItemNumber, D.ItemQuantity, D.ItemPrice"
                + " FROM RtCstTrnHeader H INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey"
                + " WHERE H.CustomerID = 1001 ORDER BY H.TransactionKey DESC", null);
        while (h.moveToNext()) System.out.println("ORD row " + h.getInt(0) + " " + h.getDouble(1) + " " + h.getDouble(2) + " " + h.getInt(3) + " " + h.getDouble(4) + " " + h.getDouble(5));
        h.close();
    }
}
