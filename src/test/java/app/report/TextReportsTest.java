package app.report;

import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.data.CurrencySettings;
import app.data.SalesmanDao;
import order.OrderData;

/**
 * The price list report on the sample items.
 */
@RunWith(RobolectricTestRunner.class)
public class TextReportsTest {

    private XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        new CurrencySettings(app).initialize();
        new SalesmanDao(app).loadSalesmanDetails();
    }

    @Test
    public void priceListReport() {
        ArrayList<OrderData.OrderItem> items = new ArrayList<>();
        OrderData.OrderItem item = new OrderData().new OrderItem();
        item.setItemCode("ITM001");
        item.setItemDescription("Sample Item One");
        item.setItemName("Sample Item One");
        items.add(item);
        String prices = new PriceListReport().printPriceList(app, items, 1, "BOX");
        assertTrue(prices, prices.matches("(?s).*Price List.*\\n1 +ITM001 .*0\\.00.*"));
    }
}
