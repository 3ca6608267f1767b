package app.invoice.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.data.SequenceCounter;
import app.data.SettingsStore;
import app.data.TransactionHeader;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import order.OrderData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: finishing an invoice writes its rows and reduces the van stock; a rollback restores it. */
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
    public void finishedInvoiceReducesStockAndRollbackRestoresIt() throws Exception {
        InvoiceSales.orderItems.add(line("1", "ITM001", "1", 5, 36));
        InvoiceSales.orderItems.add(line("2", "ITM002", "2", 3, 12.5));

        new InvoiceManager(app).finishInvoice(2);
        int key = TransactionHeader.getTransactionKey();
        assertEquals(1, value("SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionKey = " + key + " AND TransactionType = 2"), 0);
        assertEquals(2, value("SELECT COUNT(*) FROM RtCstTrnDetail WHERE TransactionKey = " + key), 0);

        InvoiceInventoryUpdater updater = new InvoiceInventoryUpdater(app);
        updater.updateInventoryOnInvoice(InvoiceSales.orderItems, true);
        assertEquals(5, value("SELECT SaleQty FROM RtRouteInventory WHERE InventoryKey = 1 AND ItemNumber = 1"), 0.001);
        assertEquals(3, value("SELECT ReturnQty FROM RtRouteInventory WHERE InventoryKey = 1 AND ItemNumber = 2"), 0.001);

        assertTrue(updater.isStockAvailableForRollback(key));
        updater.rollbackInvoice(key);
        assertEquals(0, value("SELECT SaleQty FROM RtRouteInventory WHERE InventoryKey = 1 AND ItemNumber = 1"), 0.001);
        assertEquals(0, value("SELECT ReturnQty FROM RtRouteInventory WHERE InventoryKey = 1 AND ItemNumber = 2"), 0.001);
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
