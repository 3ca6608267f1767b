package app.loadsheet;

import app.data.SequenceCounter;
import app.data.SettingsStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.report.LoadSheetReportFormatter;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import loadsheet.InloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** Job 3: the printed load sheet lists every requested item with its quantities; inload unloads the van. */
@RunWith(RobolectricTestRunner.class)
public class LoadSheetTextTest {

    private static HashMap<String, String> row(String number, String code, String desc, String qty) {
        HashMap<String, String> row = new HashMap<>();
        row.put("ItemNumber", number);
        row.put("ItemCode", code);
        row.put("Desc", desc);
        row.put("UnitsOfMeasure", "CS");
        row.put("LoadQuantity", qty);
        row.put("LoadQuantityDisplay", qty);
        row.put("AlternativeQtyDisplay", "0");
        return row;
    }

    @Test
    public void loadSheetTextListsItemsAndTotal() throws Exception {
        SettingsStore.setContext(SampleDatabase.open());
        SequenceCounter.reset();
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        items.add(row("1", "ITM001", "Cola 330ml x24", "100"));
        items.add(row("2", "ITM002", "Water 500ml x12", "70"));

        String text = new StandardLoadSheetFormatter().format(items);
        assertTrue(text.contains("LOAD SHEET") && text.contains("ITM001") && text.contains("Water 500ml x12"));
        assertTrue(text.contains("Lines : 2") && text.contains("170"));
        // the report layout puts the item number in front of each line
        assertTrue(new LoadSheetReportFormatter().format(items).contains("1      ITM001"));
    }

    @Test
    public void inloadUnloadsTheStockOnHand() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        SettingsStore.setContext(app);
        SequenceCounter.reset();
        new InloadManager(app).run();
        Cursor c = app.dbHelper.rawQuery("SELECT UnloadQty, DamagedUnloadQty FROM RtRouteInventory WHERE ItemNumber = 2", null);
        c.moveToFirst();
        // 60 loaded + 10 added - 1 spoiled
        assertEquals(69, c.getDouble(0), 0.001);
        assertEquals(0, c.getDouble(1), 0.001);
        c.close();
    }
}
