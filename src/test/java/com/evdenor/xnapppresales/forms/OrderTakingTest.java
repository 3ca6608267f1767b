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
        System.out.println("qty " + OrderTaking.items.get(0).getQuantity() + " " + OrderTaking.items.get(0).getItemCode());
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        System.out.println("next " + next);
    }
}
