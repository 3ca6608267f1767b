package data;

import app.data.SequenceCounter;
import app.data.SettingsStore;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** Job 5: the end-day settlement balances the cash collected and stores its entries. */
@RunWith(RobolectricTestRunner.class)
public class SettlementStoreTest {

    private static HashMap<String, String> entry(String amount, String listCode, String detailType) {
        HashMap<String, String> e = new HashMap<>();
        e.put("Amount", amount);
        e.put("ListTypeCode", listCode);
        e.put("DetailTypeCode", detailType);
        return e;
    }

    @Test
    public void settlementEntriesAreSavedUpdatedAndDeleted() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        SettingsStore.setContext(app);
        SequenceCounter.reset();
        SettlementStore store = new SettlementStore(app);
        double before = store.getCollectionAmount();
        app.dbHelper.execSQL("INSERT INTO RtCCD (RouteKey, TypeCode, Amount) VALUES (1, 1, 100), (1, 2, 40)", new Object[0]);
        assertEquals(before + 100, store.getCollectionAmount(), 0.001); // cash only
        assertEquals(0, store.getLastEndDayId());

        HashMap<Integer, HashMap<String, String>> inserted = new HashMap<>();
        inserted.put(1, entry("300", "1", "1"));
        inserted.put(2, entry("50", "2", "1"));
        store.saveChanges(inserted, new HashMap<Integer, HashMap<String, String>>(), new ArrayList<Integer>());
        assertEquals(2, store.getLastEndDayId());

        HashMap<Integer, HashMap<String, String>> updated = new HashMap<>();
        updated.put(1, entry("320", "2", null));
        ArrayList<Integer> deleted = new ArrayList<>();
        deleted.add(2);
        store.saveChanges(new HashMap<Integer, HashMap<String, String>>(), updated, deleted);

        Cursor c = store.getSettlementCursor();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(320, c.getInt(c.getColumnIndex("Amount")));
        assertEquals("Cash handed to cashier", c.getString(c.getColumnIndex("Description")));
        c.close();
    }
}
