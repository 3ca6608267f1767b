package app.invoice.inventory;

import app.data.SequenceCounter;
import app.data.SettingsStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import app.data.TransactionHeader;

import order.OrderData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Job 1: a finished invoice reduces the van stock; rolling it back restores it. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceInventoryUpdaterTest {

    private XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        SettingsStore.setContext(app);
        SequenceCounter.reset();
    }

    // An invoice line as the invoice screen leaves it (fields without setters are set directly)
    private OrderData.OrderItem line(String itemNumber, String itemCode, String itemType, double qty) throws Exception {
        OrderData.OrderItem item = new OrderData().new OrderItem();
        item.setItemNumber(itemNumber);
        item.setItemCode(itemCode);
        item.setQuantityText(String.valueOf(qty));
        set(item, "itemType", itemType);
        set(item, "quantityValue", qty);
        return item;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private double column(String column, int itemNumber) {
        Cursor c = app.dbHelper.rawQuery("SELECT SUM(" + column + ") FROM RtRouteInventory WHERE RouteKey = 1 AND InventoryKey = 1 AND ItemNumber = ?",
                new String[]{String.valueOf(itemNumber)});
        c.moveToFirst();
        double v = c.getDouble(0);
        c.close();
        return v;
    }

    @Test
    public void invoiceReducesStockAndRollbackRestoresIt() throws Exception {
        ArrayList<OrderData.OrderItem> lines = new ArrayList<>();
        lines.add(line("1", "ITM001", "1", 5));
        lines.add(line("2", "ITM002", "2", 3));
        // header and detail rows as the invoice finish writes them
        TransactionHeader header = new TransactionHeader(app);
        header.setTransactionType(2);
        header.setCustomerId(1001);
        header.save("");
        int key = TransactionHeader.getTransactionKey();
        app.dbHelper.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity) VALUES (1, 1, ?, 1, 1, 5)", new Object[]{key});
        app.dbHelper.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity) VALUES (1, 1, ?, 2, 2, 3)", new Object[]{key});

        InvoiceInventoryUpdater updater = new InvoiceInventoryUpdater(app);
        updater.updateInventoryOnInvoice(lines, true);
        assertEquals(5, column("SaleQty", 1), 0.001);
        assertEquals(3, column("ReturnQty", 2), 0.001);

        assertTrue(updater.isStockAvailableForRollback(key));
        updater.rollbackInvoice(key);
        assertEquals(0, column("SaleQty", 1), 0.001);
        assertEquals(0, column("ReturnQty", 2), 0.001);
    }

    @Test
    public void returnOfItemNotOnTheVanAddsARouteInventoryRow() throws Exception {
        ArrayList<OrderData.OrderItem> lines = new ArrayList<>();
        lines.add(line("4", "ITM004", "3", 2));
        lines.add(line("5", "ITM005", "1", 2));
        new InvoiceInventoryUpdater(app).updateInventoryOnInvoice(lines, true);
        // a damaged return gets a new row; a sale of an item not loaded writes nothing
        assertEquals(2, column("DamagedAddQty", 4), 0.001);
        Cursor c = app.dbHelper.rawQuery("SELECT COUNT(*) FROM RtRouteInventory WHERE ItemNumber = 5", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
