package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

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

// Job 1-2 of orders: an order taken in OrderTaking for customer 1001 and saved in OrderSummary.
@RunWith(RobolectricTestRunner.class)
public class OrderTakingTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = SampleDatabase.open();
        app.stringItems = new java.util.ArrayList<>();   // as MainMenu leaves it at start-up
        new CustomerInfo(app).load(1001);
        // the visit, as OperationMenu opens it for the selected customer
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
        // as OperationMenu.startOrderTaking
        OrderCalculator.resetState();
        OrderCalculator.setTransactionDateTime(RouteSession.getTransactionDate());
        OrderCalculator.setCustomerId(CustomerInfo.getCustomerId());
    }

    @Test
    public void orderTakenAndSaved() throws Exception {
        OrderTaking screen = Robolectric.buildActivity(OrderTaking.class,
                new Intent().putExtra("OrderType", 0)).setup().get();
        // the items load on a worker thread and are shown through the main looper
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("groups " + screen.expandableList.getExpandableListAdapter().getGroupCount());
        screen.expandableList.performItemClick(null, 0, 0);
        screen.findViewById(R.id.btnKeyPad5).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("qty " + OrderTaking.items.get(0).getQuantity() + " " + screen.orderItems.get(0).getQuantity() + " kp=" + screen.keypadGroupIndex + " txt=" + ((android.widget.EditText) screen.findViewById(R.id.edtKeypadValue)).getText() + " same=" + (screen.orderItems.get(0) == OrderTaking.items.get(0)));
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        System.out.println("next " + next);
        OrderSummary summary = Robolectric.buildActivity(OrderSummary.class, next).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("total " + ((android.widget.TextView) summary.findViewById(R.id.txtTotalVal)).getText()
                + " lines " + ((android.widget.TextView) summary.findViewById(R.id.txtNoOfLines)).getText());
        summary.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " " + (d instanceof android.app.AlertDialog ? org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage() : ""));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        android.app.Dialog d2 = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog2 " + (d2 != d) + " " + (d2 instanceof android.app.AlertDialog ? org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d2).getMessage() : ""));
        System.out.println("finishing " + summary.isFinishing() + " " + Shadows.shadowOf(summary).getResultCode());
        Shadows.shadowOf(screen).receiveResult(next, android.app.Activity.RESULT_OK, new Intent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Cursor h = app.dbHelper.rawQuery("SELECT TransactionKey, CustomerID, TotalQuantity, BalanceDueAmount FROM RtCstTrnHeader", null);
        while (h.moveToNext()) System.out.println("H " + h.getInt(0) + " " + h.getInt(1) + " " + h.getDouble(2) + " " + h.getDouble(3));
        h.close();
        Cursor c = app.dbHelper.rawQuery("SELECT TransactionKey, ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail", null);
        while (c.moveToNext()) System.out.println("D " + c.getInt(0) + " " + c.getInt(1) + " " + c.getDouble(2) + " " + c.getDouble(3));
        c.close();
    }
}
