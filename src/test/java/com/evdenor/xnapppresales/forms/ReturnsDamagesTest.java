package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteSession;
import app.data.VisitKeyManager;
import app.data.VisitSession;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

// Job 1 of returns-stock-promo: returns and damages recorded for customer 1001, reviewed in
// ReturnSummary and saved as a return transaction.
@RunWith(RobolectricTestRunner.class)
public class ReturnsDamagesTest {

    @Test
    public void returnRecordedReviewedAndSaved() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        app.stringItems = new java.util.ArrayList<>();
        RouteSession.store.put("AppType", "4");
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
        OrderCalculator.resetState();
        OrderCalculator.setTransactionDateTime(RouteSession.getTransactionDate());
        OrderCalculator.setCustomerId(CustomerInfo.getCustomerId());

        ReturnsDamages screen = Robolectric.buildActivity(ReturnsDamages.class,
                new Intent().putExtra("OrderType", 0)).setup().get();
        // the lines load on a worker thread and are shown through the main looper
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the user opens the first item, types 3 on the keypad and picks its first reason
        screen.expandableList.performItemClick(null, 0, 0);
        View row = screen.groupAdapter.getChildView(0, 0, true, null, screen.expandableList);
        screen.findViewById(R.id.btnKeyPad3).performClick();
        Spinner reason = row.findViewById(R.id.spinnerReason);
        reason.getOnItemSelectedListener().onItemSelected(reason, null, 1, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        OrderItem line = ReturnsDamages.returnsDamagesList.get(0);
        assertEquals(3.0, line.getItemQuantity(), 0.001);
        assertEquals("2", line.getTransactionType());      // returns (not damages) by default
        assertEquals("1", line.getReasonCode());

        // Next opens the review; its OK saves the return
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        Intent review = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ReturnSummary.class.getName(), review.getComponent().getClassName());
        Robolectric.buildActivity(ReturnSummary.class, review).setup();
        int before = count(app, "SELECT COUNT(*) FROM RtCstTrnHeader WHERE CustomerID = 1001");
        Shadows.shadowOf(screen).receiveResult(review, Activity.RESULT_OK, new Intent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, count(app, "SELECT COUNT(*) FROM RtCstTrnHeader WHERE CustomerID = 1001"));
        assertTrue(ReturnsDamages.returnsDamagesList.isEmpty());   // the saved return is cleared
    }

    static int count(XnappPreSalesMain app, String sql) {
        Cursor c = app.dbHelper.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
