package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.data.CustomerInfo;
import app.util.AppConfig;
import app.util.ReturnReasonDialog;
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
        org.robolectric.shadows.ShadowLog.stream = System.out;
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
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.expandableList.performItemClick(null, 0, 0);
        screen.findViewById(R.id.btnKeyPad3).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        OrderItem line = ReturnsDamages.returnsDamagesList.get(0);
        System.out.println("qty " + line.getItemQuantity() + " " + line.getQuantity() + " type " + line.getTransactionType() + " reason " + line.getReasonCode());

        AppConfig.reasonRequired = 1;
        ReturnReasonDialog reasons = new ReturnReasonDialog(screen);
        reasons.show();
        // the user picks the first return type and its first reason
        reasons.returnTypeSpinner.getOnItemSelectedListener().onItemSelected(reasons.returnTypeSpinner, null, 1, 1);
        reasons.reasonSpinner.getOnItemSelectedListener().onItemSelected(reasons.reasonSpinner, null, 1, 1);
        reasons.findViewById(R.id.btnDone).performClick();
        System.out.println("after dialog type " + line.getTransactionType() + " reason " + line.getReasonCode());

        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent review = Shadows.shadowOf(screen).getNextStartedActivity();
        System.out.println("next " + review);
        ReturnSummary summary = Robolectric.buildActivity(ReturnSummary.class, review).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(screen).receiveResult(review, Activity.RESULT_OK, new Intent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Cursor h = app.dbHelper.rawQuery("SELECT TransactionKey, TransactionType, CustomerID, TotalDamagedReturns FROM RtCstTrnHeader", null);
        while (h.moveToNext()) System.out.println("H " + h.getInt(0) + " " + h.getInt(1) + " " + h.getInt(2) + " " + h.getDouble(3));
        h.close();
        Cursor c = app.dbHelper.rawQuery("SELECT * FROM RtCstTrnDetail", null);
        while (c.moveToNext()) { StringBuilder b = new StringBuilder("D"); for (int k = 0; k < c.getColumnCount(); k++) b.append(' ').append(c.getColumnName(k)).append('=').append(c.getString(k)); System.out.println(b); }
        c.close();
    }
}
