package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

// Stock take counts of a visit of C1001 on the pre-sales route: a second save replaces the first, and the
// stock take opened again lists the visit's counts.
@RunWith(RobolectricTestRunner.class)
public class CustomerInventoryTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    static HashMap<Integer, HashMap<String, String>> counts(int itemNumber, String shelf, String store) {
        HashMap<String, String> item = new HashMap<>();
        for (String key : new String[]{"QtyLoc2Case", "QtyLoc3Case", "ExchangeQty", "PriceToConsumer",
                "DisplayItemQuantity1", "DisplayItemQuantity2", "DisplayItemQuantity3", "DisplayItemQuantity4", "DisplayTotalQty"}) {
            item.put(key, "0");
        }
        item.put("ShelfStockCase", shelf);
        item.put("QtyLoc1Case", store);
        item.put("OldestCode", "");
        item.put("Available", "1");
        HashMap<Integer, HashMap<String, String>> items = new HashMap<>();
        items.put(itemNumber, item);
        return items;
    }

    @Test
    public void aSecondSaveReplacesTheVisitsCountsWhichAreListedAgain() throws Exception {
        XnappPreSalesMain app = TestBackend.start();
        new CustomerInfo(app).load(1001);
        VisitSession visit = new VisitSession(app);
        visit.setCustomerId(1001);
        visit.insertVisit();
        int visitKey = VisitSession.getVisitKey();

        assertTrue(CustomerInventory.addOrUpdateCustomerInventory(app, counts(1, "2", "3")));
        assertTrue(CustomerInventory.addOrUpdateCustomerInventory(app, counts(1, "2", "5")));
        try (Cursor rows = app.dbHelper.rawQuery("SELECT COUNT(*), SUM(QtyLoc1Case) FROM RtCustomerInventory WHERE VisitKey = ?",
                new String[]{String.valueOf(visitKey)})) {
            rows.moveToFirst();
            assertEquals(1, rows.getInt(0));
            assertEquals(5.0, rows.getDouble(1), 0.001);
        }

        CustomerInventory inventory = new CustomerInventory(app);
        assertTrue(inventory.getCustomerInventoryStatus(1001));
        double qty = -1;
        try (Cursor items = inventory.getCustomerInventoryItems(visitKey, 1001)) {
            while (items.moveToNext()) {
                if (items.getInt(items.getColumnIndex("ItemNumber")) == 1) qty = items.getDouble(items.getColumnIndex("Qty"));
            }
        }
        assertEquals(7.0, qty, 0.001);
    }
}
