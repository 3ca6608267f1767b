package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteSession;
import app.data.VisitKeyManager;
import app.data.VisitSession;
import app.util.AppConstants;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InvoiceSalesV2Test {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        app.stringItems = new ArrayList<>();
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
        OrderCalculator.resetState();
        OrderCalculator.setTransactionDateTime(RouteSession.getTransactionDate());
        OrderCalculator.setCustomerId(CustomerInfo.getCustomerId());
    }

    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void explore() throws Exception {
        InvoiceSalesV2 screen = Robolectric.buildActivity(InvoiceSalesV2.class, new Intent()).setup().get();
        dump();
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            idle(0);
        }
        System.out.println("ADAPTER " + screen.expandableList.getExpandableListAdapter() + " items " + InvoiceSales.allItems.size() + " list " + screen.itemList.size());
        dump();
        screen.expandableList.performItemClick(null, 0, 0);
        idle(0);
        System.out.println("KEYPAD " + screen.keypadLayout.getVisibility() + " sel " + screen.selectedIndex);
        screen.findViewById(R.id.btnKeyPad5).performClick();
        System.out.println("QT " + screen.itemList.get(0).getQuantityText() + " " + screen.itemList.get(0).getItemCode() + " EDT " + ((android.widget.EditText) screen.findViewById(R.id.edtKeypadValue)).getText() + " entered " + screen.valueEntered + " hold " + screen.holdButton.getText());
        dump();
        System.out.println("QTY " + screen.itemList.get(0).getQuantity() + " / " + screen.itemList.get(0).getQty() + " / " + screen.itemList.get(0).getOrderQty());
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        idle(0);
        System.out.println("QTY " + screen.itemList.get(0).getQuantity() + " / " + screen.itemList.get(0).getQty() + " / " + screen.itemList.get(0).getOrderQty()+ " orderItems " + InvoiceSales.orderItems.size());
        dump();
        screen.onToolbarItem(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        idle(3000);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        System.out.println("NEXT " + next + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        dump();
        InvoiceSummary summary = Robolectric.buildActivity(InvoiceSummary.class, next).setup().get();
        idle(0);
        System.out.println("TOTAL " + ((android.widget.TextView) summary.findViewById(R.id.txtTotalVal)).getText() + " net " + ((android.widget.TextView) summary.findViewById(R.id.txtNetAmt)).getText());
        dump();
        summary.onToolbarItem(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        idle(5000);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("CONFIRM " + d);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5000);
        android.app.AlertDialog d2 = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("ALERT " + (d2 != d) + " " + Shadows.shadowOf(d2).getMessage());
        if (d2 != d) d2.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        System.out.println("FINISHING " + summary.isFinishing() + " result " + Shadows.shadowOf(summary).getResultCode());
        Shadows.shadowOf(screen).receiveResult(next, Shadows.shadowOf(summary).getResultCode(), Shadows.shadowOf(summary).getResultIntent());
        idle(0);
        System.out.println("AFTER " + Shadows.shadowOf(screen).getNextStartedActivity());
        android.database.Cursor c = app.dbHelper.rawQuery("SELECT H.TransactionKey, H.TransactionType, D.ItemNumber, D.ItemQuantity, D.ItemPrice FROM RtCstTrnHeader H JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey WHERE H.CustomerID = 1001", null);
        while (c.moveToNext()) System.out.println("ROW " + c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getDouble(3) + " " + c.getDouble(4));
        c.close();
        c = app.dbHelper.rawQuery("SELECT ItemNumber, LoadQty, SaleQty FROM RtRouteInventory", null);
        while (c.moveToNext()) System.out.println("INV " + c.getInt(0) + " " + c.getDouble(1) + " " + c.getDouble(2));
        c.close();
        dump();
    }

    static void dump() throws Exception {
        File logs = new File(AppConstants.basePath + "/Logs");
        if (logs.listFiles() != null) for (File f : logs.listFiles()) { System.out.println(new String(Files.readAllBytes(f.toPath()))); f.delete(); }
    }
}
