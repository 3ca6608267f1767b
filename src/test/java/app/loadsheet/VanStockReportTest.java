package app.loadsheet;

import app.data.SequenceCounter;
import app.data.SettingsStore;
import static org.junit.Assert.assertTrue;

import app.model.StockItem;
import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Job 4: printing a van stock tab writes VanStock.txt with the tab's heading, lines and total. */
@RunWith(RobolectricTestRunner.class)
public class VanStockReportTest {

    private static StockItem item(String code, String desc, double qty) {
        StockItem item = new StockItem();
        item.setItemCode(code);
        item.setDescription(desc);
        item.setUom("CS");
        item.setQuantity(qty);
        return item;
    }

    @Test
    public void damagesTabPrintWritesReportFile() throws Exception {
        SettingsStore.setContext(SampleDatabase.open());
        SequenceCounter.reset();
        ArrayList<StockItem> tab = new ArrayList<>();
        tab.add(item("ITM001", "Cola 330ml x24", 2));
        tab.add(item("ITM002", "Water 500ml x12", 1.5));
        String text = new VanStockReport().exportVanStockReport(1, tab);

        String file = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("VanStock.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains(text));
        assertTrue(text.contains("VAN DAMAGES STOCK REPORT"));
        assertTrue(text.contains("ITM001") && text.contains("Water 500ml x12"));
        assertTrue(text.contains("Total Qty") && text.contains("3.5"));
    }
}
