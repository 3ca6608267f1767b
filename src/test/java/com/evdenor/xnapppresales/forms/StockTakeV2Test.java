package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.data.RouteInfo;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

// Job 2 (StockTakeV2, the visit menu's Stock Take on a route with stock take version 1): a shelf count
// typed on the keypad (5 cases, no pieces) is saved through CustomerInventory when the user confirms.
@RunWith(RobolectricTestRunner.class)
public class StockTakeV2Test {

    @After
    public void tearDown() {
        RouteInfo.store.clear();
    }

    static StockTakeV2 open(XnappPreSalesMain app) throws Exception {
        RouteInfo.store.put("StockTakeVersion", "1");
        Intent open = ReturnsDamagesTest.openFromVisitMenu(app, R.string.MenuBtnText_StockTake);
        StockTakeV2 screen = Robolectric.buildActivity(StockTakeV2.class, open).setup().get();
        // the rows load on a worker thread and are shown through the main looper
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, screen.stockItems.size());
        return screen;
    }

    static String resultMessage(StockTakeV2 screen) {
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        ReturnsDamagesTest.idle(5000);
        return Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void shelfCountTypedOnTheKeypadIsSaved() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        StockTakeV2 screen = open(app);
        // the user opens the first row, types 5 as its shelf count and closes the row
        screen.expandableList.performItemClick(null, 0, 0);
        ReturnsDamagesTest.idle(0);
        StockTakeTest.layout(screen.expandableList);
        screen.findViewById(R.id.btnKeyPad5).performClick();
        screen.expandableList.performItemClick(null, 0, 0);
        ReturnsDamagesTest.idle(0);

        assertEquals(screen.getString(R.string.Msg_StockTakenSuccess), resultMessage(screen));
        Cursor c = app.dbHelper.rawQuery("SELECT ShelfStockCase, DisplayItemQuantity1 FROM RtCustomerInventory WHERE ItemNumber = ?",
                new String[]{screen.stockItems.get(0).getItemNumber()});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(120.0, c.getDouble(0), 0.001);    // 5 cases of 24, in units
        assertEquals("5/0", c.getString(1));
        c.close();
    }

    @Test
    public void withNothingCountedTheStockIsNotTaken() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        StockTakeV2 screen = open(app);
        assertEquals(screen.getString(R.string.Msg_StockNotTakenProceed), resultMessage(screen));
        Cursor c = app.dbHelper.rawQuery("SELECT * FROM RtCustomerInventory", null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
