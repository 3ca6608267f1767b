package app.util;

import static org.junit.Assert.assertEquals;

import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UomHelperTest {

    @Test
    public void baseUnitsAreShownAsCasesAndPieces() throws Exception {
        SampleDatabase.open();
        // ITM002 is packed 12 to a case, ITM001 24.
        assertEquals("2/3", UomHelper.formatWithUom(null, "ITM002", 27, true));
        assertEquals("1/6", UomHelper.formatWithUom(null, "1", 30, true));
        assertEquals("-2/3", UomHelper.formatWithUom(null, "ITM002", -27, true));
        assertEquals("0/1.5", UomHelper.formatWithUom(null, "ITM002", 1.5, true));
        assertEquals(12.0, UomHelper.getPackSize(null, "ITM002"), 0);
        assertEquals("5", UomHelper.formatWithUom(null, "NO-SUCH-ITEM", 5, true));
    }

    @Test
    public void aLineIsSplitIntoCasesAndPieces() throws Exception {
        SampleDatabase.open();
        app.model.StockItem line = new app.model.StockItem();
        line.setItemCode("ITM002");
        java.util.ArrayList<app.model.StockItem> parts = UomHelper.splitByUom(null, "27", line);
        assertEquals(2, parts.size());
        assertEquals(2.0, parts.get(0).getQuantity(), 0);
        assertEquals(3.0, parts.get(1).getQuantity(), 0);
        assertEquals(2, parts.get(0).getItemNumber());
        assertEquals("ITM002", parts.get(1).getItemCode());
    }
}
