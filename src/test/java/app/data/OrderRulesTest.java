package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnapppresales.forms.ReturnsDamages;

import order.OrderData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

// Order rules on the sample data (customer 1001): past sales, credit details, order totals, held orders.
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(7);
    }

    @After
    public void tearDown() {
        CreditControl.creditLimit = 0;
        CreditControl.customerBalanceDue = 0;
        TestBackend.stop();
    }

    @Test
    public void pastSales_newestFirstForTheTransactionType() {
        Cursor c = new SalesHistoryDao(app).getSalesHistoryItemDetail(1);
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals("2026-12-10", c.getString(c.getColumnIndex("SalesDate")));
        assertEquals("ITM001", c.getString(c.getColumnIndex("ItemCode")));
        c.close();
    }

    @Test
    public void creditDetails_limitBalanceAndAgedInvoice() {
        new CreditControl(app).loadCreditDetails(1001, 1, 1, (byte) 1);
        assertEquals(5000.0, CreditControl.getCreditLimit(), 0.001);
        assertEquals(4800.0, CreditControl.getCustomerBalanceDue(), 0.001);
        assertEquals("Beverages", CreditControl.getDivisionDescription());
        // two pending invoices (fewer than 3) but one is older than the 30-day period
        assertTrue(CreditControl.isAgedInvoicePresent());
        // the oldest invoice is past the period, so no days are left
        assertEquals(0, CreditControl.getOldestInvoiceDays());
    }

    @Test
    public void creditDetails_blockedCustomerWithoutAgedInvoices() {
        new CustomerInfo(app).load(1002);
        new CreditControl(app).loadCreditDetails(1002, 1, 1, (byte) 1);
        assertEquals(1, CreditControl.isBlocked());
        // no pending invoice, fewer than the 5 allowed, and no aging period
        assertFalse(CreditControl.isAgedInvoicePresent());
    }

    @Test
    public void orderTotals_freeGoodsLeftOutReturnsCreditedTaxOnTheNet() {
        OrderCalculator.resetState();                              // also empties the order and return lists
        OrderData.OrderItem sold = line(5, 117.5);
        OrderData.OrderItem free = line(2, 47.0);
        free.setFreeGoodFlag(1);
        OrderData.OrderItem returned = line(1, 23.5);
        returned.setTransactionType("2");
        OrderTaking.items.add(sold);
        OrderTaking.items.add(free);
        ReturnsDamages.returnsDamagesList.add(returned);
        try {
            new OrderCalculator(app).setHeaderProperties();
            assertEquals(4.0, OrderCalculator.getTotalQuantity(), 0.001);
            // 117.50 - 23.50 = 94.00, plus 5% tax 4.70
            assertEquals(4.7, OrderCalculator.getTotalTaxes(), 0.001);
            assertEquals(98.7, OrderCalculator.getBalanceDueAmount(), 0.001);
        } finally {
            OrderTaking.items.clear();
            ReturnsDamages.returnsDamagesList.clear();
        }
    }

    static OrderData.OrderItem line(double quantity, double netAmount) {
        OrderData.OrderItem item = new OrderData().new OrderItem();
        item.setItemNumber("3");
        item.setQuantity(quantity);
        item.setNetAmount(netAmount);
        return item;
    }

    @Test
    public void heldOrder_savedReadBackAndCleared() {
        OrderData.OrderItem item = new OrderData().new OrderItem();
        item.setItemNumber("2");
        item.setQuantity(5);
        item.setDisplayQuantity("5");
        item.setItemTransactionType("1");
        item.setItemPrice(12.5);
        ArrayList<OrderData.OrderItem> lines = new ArrayList<>();
        lines.add(item);

        HeldOrderHelper.saveHeldData(app, lines, 1);
        HeldOrderHelper.saveHeldData(app, lines, 1);
        assertEquals(1, HeldOrderHelper.getHeldOrderCountByType(app, 1));
        Cursor c = HeldOrderHelper.getHeldOrderData(app, 1);
        c.moveToFirst();
        assertEquals(5.0, c.getDouble(c.getColumnIndex("ItemQuantity")), 0.001);
        c.close();

        HeldOrderHelper.deleteHeldOrder(app, 1);
        assertEquals(0, HeldOrderHelper.getHeldOrderCountByType(app, 1));
    }
}
