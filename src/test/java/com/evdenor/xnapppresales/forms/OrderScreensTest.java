package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import app.data.CustomerInfo;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;

// Screens the order-taking flow opens, on the sample data (customer 1001).
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        new CustomerInfo(app).load(1001);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void proofOfDelivery_signatureSavedForTheTransaction() {
        CapturePOD screen = Robolectric.buildActivity(CapturePOD.class,
                new Intent().putExtra(CapturePOD.TRANSACTION_KEY, 5)).setup().get();
        screen.findViewById(R.id.btnPODSave).performClick();
        assertTrue(!screen.isFinishing());            // nothing signed yet

        long t = SystemClock.uptimeMillis();
        screen.signatureView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.signatureView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 40, 0));
        screen.findViewById(R.id.btnPODSave).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Cursor c = app.dbHelper.rawQuery("SELECT SignaturePath FROM RtOrderComments WHERE TransactionKey = 5", null);
        assertTrue(c.moveToFirst());
        assertTrue(new File(c.getString(0)).exists());
        c.close();
    }

    @Test
    public void premiumItems_tappedLinesMarkedAndSummaryReloaded() {
        OrderData.OrderItem line = new OrderData().new OrderItem();
        line.setItemCode("ITM001");
        PremiumOrder.orderItems = new ArrayList<>();
        PremiumOrder.orderItems.add(line);
        PremiumOrder screen = Robolectric.buildActivity(PremiumOrder.class,
                new Intent().putExtra("TransactionType", 1)).setup().get();
        Shadows.shadowOf((ListView) screen.findViewById(R.id.lvOrdersList)).performItemClick(0);
        screen.findViewById(R.id.btnOrdersListDone).performClick();

        assertTrue(line.isPremium());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }
}
