package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// Job 4: the van stock tabs and their search, and the warehouse stock, as the inventory menu opens them.
@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vanStockTabIsSearchedByCodeOrName() throws Exception {
        SampleDatabase.open();
        VanStock_MainV1 screen = Robolectric.buildActivity(VanStock_MainV1.class).setup().get();
        idle();
        TextView count = screen.tabs[0].getView().findViewById(R.id.tvCount);
        assertEquals("Count : 3", count.getText().toString());
        ((EditText) screen.findViewById(R.id.etVanStockSearch)).setText("water");
        assertEquals("Count : 1", count.getText().toString());
        ((EditText) screen.findViewById(R.id.etVanStockSearch)).setText("");
        assertEquals("Count : 3", count.getText().toString());
    }

    @Test
    public void warehouseStockListsTheItemsAndIsSearched() throws Exception {
        SampleDatabase.open();
        WarehouseStock screen = Robolectric.buildActivity(WarehouseStock.class).setup().get();
        for (int i = 0; i < 50 && screen.stockItems.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        TextView count = screen.findViewById(R.id.tvCount);
        assertEquals("Count : 3", count.getText().toString());
        assertEquals("500", screen.stockItems.get(0).get("DisplayQuantity"));
        screen.onSearchTextChanged("chips");
        assertEquals("Count : 1", count.getText().toString());
    }
}
