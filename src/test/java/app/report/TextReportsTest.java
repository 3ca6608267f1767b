package app.report;

import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.data.CollectionDao;
import app.data.CurrencySettings;
import app.data.SalesmanDao;
import order.OrderData;

/**
 * The daily sales report on the day's lines and the price list report on the sample items.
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
    public void dailySalesAndPriceListReports() {
        ArrayList<OrderData.OrderLine> lines = new CollectionDao(app).getDailySalesReport();
        String daily = new DailySalesReportBuilder().buildReport(app, lines);
        assertTrue(daily, daily.contains("SALESMAN  : S001 - Sample Salesman"));
        assertTrue(daily, daily.matches("(?s).*RPT-3001 .* 10 +15\\.05 +150\\.50 +150\\.50.*"));
        assertTrue(daily, daily.matches("(?s).*RPT-3002 .* -24\\.00.*Returns +24\\.00.*"));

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
