package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Looper;

import app.data.CustomerInfo;
import app.data.VisitKeyManager;
import app.data.VisitSession;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// Job 2 of returns-stock-promo: a shelf count taken in StockTake for customer 1001 and saved
// through CustomerInventory.
@RunWith(RobolectricTestRunner.class)
public class StockTakeTest {

    @Test
    public void shelfCountIsSavedToTheCustomerInventory() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        XnappPreSalesMain app = SampleDatabase.open();
        app.stringItems = new java.util.ArrayList<>();
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));

        StockTake screen = Robolectric.buildActivity(StockTake.class).setup().get();
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("items " + screen.stockItems.size() + " groups " + screen.expandableList.getExpandableListAdapter().getGroupCount());
        screen.expandableList.performItemClick(null, 0, 0);
        screen.findViewById(R.id.btnKeyPad4).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("item0 " + screen.filteredItems2.get(0).getItemNumber() + " shelf " + screen.filteredItems2.get(0).getShelfStock() + " stockqty " + screen.filteredItems2.get(0).getStockQty() + " status " + screen.filteredItems2.get(0).getStatus());
        screen.onDoneClicked();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Cursor c = app.dbHelper.rawQuery("SELECT * FROM RtCustomerInventory", null);
        while (c.moveToNext()) { StringBuilder b = new StringBuilder("I"); for (int k = 0; k < c.getColumnCount(); k++) b.append(' ').append(c.getColumnName(k)).append('=').append(c.getString(k)); System.out.println(b); }
        c.close();
    }
}
