package app.util;

import static org.junit.Assert.assertEquals;

import com.evdenor.xnapppresales.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Quantities over the units of the pre-sales route's download (ITM002 is packed 12 to a case).
@RunWith(RobolectricTestRunner.class)
public class UomHelperTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void negativeQuantityKeepsItsSignAndAnItemWithoutUnitsShowsTheQuantity() throws Exception {
        TestBackend.start();
        assertEquals("-2/3", UomHelper.formatWithUom(null, "ITM002", -27, true));
        assertEquals("5", UomHelper.formatWithUom(null, "NO-SUCH-ITEM", 5, true));
    }
}
