package app.invoice.inventory;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import app.data.SequenceCounter;
import app.data.SettingsStore;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import order.OrderData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The van stock rule of an invoice's lines: a return of an item not on the van adds its row, a sale does not. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceInventoryUpdaterTest {

    private XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        SettingsStore.setContext(app);
        SequenceCounter.reset();
        InvoiceManager.reset();
    }

    @After
    public void tearDown() {
        InvoiceManager.reset();     // the invoice lines are a static list
        TestBackend.stop();
    }

    // An invoice line as the invoice screen leaves it (the item type is the line's transaction type)
    private OrderData.OrderItem line(String itemNumber, String itemCode, String itemType, int qty, double price) {
        OrderData.OrderItem item = new OrderData().new OrderItem();
        item.setItemNumber(itemNumber);
        item.setItemCode(itemCode);
        item.setQuantity(qty);
        item.setPrice(price);
        item.setQuantityText(String.valueOf(qty));
        item.setTransactionType(itemType);
        return item;
    }

    private double value(String sql) {
        Cursor c = app.dbHelper.rawQuery(sql, null);
        c.moveToFirst();
        double v = c.getDouble(0);
        c.close();
        return v;
    }

    @Test
    public void returnOfItemNotOnTheVanAddsARouteInventoryRow() throws Exception {
        InvoiceSales.orderItems.add(line("4", "ITM004", "3", 2, 10));
        InvoiceSales.orderItems.add(line("5", "ITM005", "1", 2, 10));
        new InvoiceInventoryUpdater(app).updateInventoryOnInvoice(InvoiceSales.orderItems, true);
        // a damaged return gets a new row; a sale of an item not loaded writes nothing
        assertEquals(2, value("SELECT DamagedAddQty FROM RtRouteInventory WHERE ItemNumber = 4"), 0.001);
        assertEquals(0, value("SELECT COUNT(*) FROM RtRouteInventory WHERE ItemNumber = 5"), 0);
    }
}
