package app.report;

import static org.junit.Assert.assertTrue;

import app.data.CustomerInfo;
import app.data.SalesmanDao;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import order.OrderData;

/**
 * Invoice text of the region formats, built from the item lines PrintTransaction reads out of a
 * saved invoice (sample: two items of invoice INV-1001 for customer 1001).
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceFormatsTest {

    XnappPreSalesMain app;
    Map<String, String> header = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        new CustomerInfo(app).load(1001);
        new SalesmanDao(app).loadSalesmanDetails();
        header.put("DocumentPrefix", "INV");
        header.put("DocumentNumber", "1001");
        header.put("CustomerID", "1001");
        header.put("RouteKey", "1");
        header.put("VisitKey", "1");
        header.put("PaymentType", "0");
        header.put("TotalQuantity", "5");
        header.put("BalanceDueAmount", "13.65");
    }

    private OrderData.OrderItem item(String code, String description, double qty, double price) {
        OrderData.OrderItem item = new OrderData().new OrderItem();
        item.setIsFreeGood(0);
        item.setItemCode(code);
        item.setItemDescription(description);
        item.setItemQuantity(qty);
        item.setItemPrice(price);
        item.setNetAmount(qty * price);
        item.setTransactionType("1");
        item.setTaxPercentage(5);
        return item;
    }

    private ArrayList<OrderData.OrderItem> items() {
        ArrayList<OrderData.OrderItem> items = new ArrayList<>();
        items.add(item("1001", "COLA 330ML CAN", 3, 2.5));
        items.add(item("1002", "ORANGE JUICE 1L", 2, 3.0));
        return items;
    }

    @Test
    public void taxInvoiceListsItemsTotalsAndAmountInWords() {
        String text = new InvoiceReportBuilder().buildInvoiceText(app, items(), header, 2);
        assertTrue(text, text.contains("TAX INVOICE"));
        assertTrue(text, text.contains("INV"));
        assertTrue(text, text.contains("COLA 330ML CAN"));
        assertTrue(text, text.matches("(?s).*1001 +3 +2\\.50 +0\\.00 +7\\.50.*"));
        // 3 x 2.50 + 2 x 3.00, no discount
        assertTrue(text, text.matches("(?s).*GRAND TOTAL: +OMR +13\\.50.*"));
        assertTrue(text, text.contains("THIRTEEN RIAL AND FIFTY BAISA ONLY"));
    }
}
