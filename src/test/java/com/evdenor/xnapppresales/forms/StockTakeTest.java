package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import app.data.RouteInfo;
import app.data.VisitSession;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// Job 2 of returns-stock-promo: a shelf count taken in StockTake (the visit menu's Stock Take) for
// customer 1001 and saved through CustomerInventory.
@RunWith(RobolectricTestRunner.class)
public class StockTakeTest {

    // lays the rows out, as the screen would, so the keypad finds the row's count views
    static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @After
    public void tearDown() {
        RouteInfo.store.clear();
    }

    @Test
    public void shelfCountIsSavedToTheCustomerInventory() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        Intent open = ReturnsDamagesTest.openFromVisitMenu(app, R.string.MenuBtnText_StockTake);
        StockTake screen = Robolectric.buildActivity(StockTake.class, open).setup().get();
        // the items load on a worker thread and are shown through the main looper
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, screen.stockItems.size());
        // the user opens the first item and types 4 as its shelf count, then Next saves
        screen.expandableList.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        layout(screen.expandableList);
        screen.findViewById(R.id.btnKeyPad4).performClick();
        screen.onDoneClicked();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Cursor c = app.dbHelper.rawQuery("SELECT DisplayItemQuantity1 FROM RtCustomerInventory WHERE ItemNumber = 1 AND VisitKey = ?",
                new String[]{String.valueOf(VisitSession.getVisitKey())});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("4", c.getString(0));
        c.close();
    }
}
