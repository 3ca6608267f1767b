package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CustomerInventoryTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        RouteSession.store.put("RouteKey", "1");
        VisitSession.store.put("VisitKey", "1");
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

    static double count(Cursor cursor, int itemNumber) {
        double qty = -1;
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("ItemNumber")) == itemNumber) qty = cursor.getDouble(cursor.getColumnIndex("Qty"));
        }
        cursor.close();
        return qty;
    }

    @Test
    public void countsAreSavedPerVisitAndASecondSaveReplacesThem() {
        assertTrue(CustomerInventory.addOrUpdateCustomerInventory(app, counts(1, "2", "3")));
        assertTrue(CustomerInventory.addOrUpdateCustomerInventory(app, counts(1, "2", "5")));

        Cursor rows = app.dbHelper.rawQuery("SELECT COUNT(*), SUM(QtyLoc1Case) FROM RtCustomerInventory WHERE VisitKey = 1", null);
        rows.moveToFirst();
        assertEquals(1, rows.getInt(0));
        assertEquals(5.0, rows.getDouble(1), 0.001);
        rows.close();

        CustomerInventory inventory = new CustomerInventory(app);
        assertTrue(inventory.getCustomerInventoryStatus(1001));
        assertEquals(7.0, count(inventory.getCustomerInventoryItems(1, 1001), 1), 0.001);
    }

    @Test
    public void withoutAVisitTheListStartsFromZero() {
        assertEquals(0.0, count(new CustomerInventory(app).getCustomerInventoryItems(0, 1001), 2), 0.001);
    }
}
