package app.loadsheet;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import app.data.SequenceCounter;
import app.data.SettingsStore;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the load-out carries the van stock into the next inventory key under a new control row. */
@RunWith(RobolectricTestRunner.class)
public class LoadOutManagerTest {

    private static double value(XnappPreSalesMain app, String sql) {
        Cursor c = app.dbHelper.rawQuery(sql, null);
        c.moveToFirst();
        double v = c.getDouble(0);
        c.close();
        return v;
    }

    @Test
    public void loadOutCarriesStockIntoNextInventoryKey() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        SettingsStore.setContext(app);
        SequenceCounter.reset();

        new LoadOutManager(app).saveLoadOut();

        assertEquals(2, SequenceCounter.getInventoryKey());
        assertEquals(2, value(app, "SELECT LastNumber FROM RtDocumentSequence WHERE SequenceName = 'InventoryKey'"), 0);
        // stock left: item 1 100, item 2 60 + 10 - 1 spoiled, item 3 40
        assertEquals(100, value(app, "SELECT LoadQty FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber = 1"), 0.001);
        assertEquals(69, value(app, "SELECT LoadQty FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber = 2"), 0.001);
        assertEquals(3, value(app, "SELECT COUNT(*) FROM RtRouteInventory WHERE InventoryKey = 2"), 0);
        // the control row takes the next inventory number and key
        assertEquals(11, value(app, "SELECT TransactionNumber FROM RtInventoryTransactionControl WHERE InventoryKey = 2"), 0);
    }
}
