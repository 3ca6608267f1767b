package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Looper;

import app.data.CustomerInfo;
import app.data.VisitKeyManager;
import app.data.VisitSession;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import order.OrderData.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// Job 2 (StockTakeV2): a counted row is saved through CustomerInventory; nothing counted gives 2.
@RunWith(RobolectricTestRunner.class)
public class StockTakeV2Test {

    @Test
    public void countedRowIsSavedAndAnEmptyCountIsNotTaken() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        app.stringItems = new java.util.ArrayList<>();
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));

        StockTakeV2 screen = Robolectric.buildActivity(StockTakeV2.class).setup().get();
        // the rows load on a worker thread and are shown through the main looper
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, screen.stockItems.size());
        assertEquals(2, screen.getStockTakeStatus(screen.stockItems));
        // a shelf count of 5 on the first row, as the keypad leaves it
        OrderItem row = screen.stockItems.get(0);
        row.setShelfStockCase(5);
        row.setQty(5);
        row.setShelfText("5");
        assertEquals(1, screen.getStockTakeStatus(screen.stockItems));
        Cursor c = app.dbHelper.rawQuery("SELECT ShelfStockCase, DisplayItemQuantity1 FROM RtCustomerInventory WHERE ItemNumber = ?",
                new String[]{row.getItemNumber()});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(5.0, c.getDouble(0), 0.001);
        assertEquals("5", c.getString(1));
        c.close();
    }
}
