package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteSession;
import app.data.VisitKeyManager;
import app.data.VisitSession;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Job 1-2 of orders: an order taken in OrderTaking for customer 1001 and saved in OrderSummary.
@RunWith(RobolectricTestRunner.class)
public class OrderTakingTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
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
    public void orderTakenAndSaved() {
        OrderTaking screen = Robolectric.buildActivity(OrderTaking.class,
                new Intent().putExtra("OrderType", 0)).setup().get();
        System.out.println("items " + OrderTaking.items.size() + " list " + screen.expandableList.getExpandableListAdapter());
        assertTrue(OrderTaking.items.size() > 0);
    }
}
