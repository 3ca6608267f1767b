package loadsheet;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;

import app.data.DatabaseHelper;
import app.data.RouteSession;
import app.data.SequenceCounter;
import app.loadsheet.TransactionControl;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data of the load transfer screen: the batches on the van and the saving of the four transfer
 * lists (off load 2, add on 3, damages 4, van spoils 12) against the route inventory.
 */
public class VisitContext {

    public Context context;

    public VisitContext(Context context) {
        this.context = context;
    }

    public final DatabaseHelper getDb() {
        return ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
    }

    // Number of batch rows (batch number other than 'X') of the item on the van
    public int getBatchCodeCount(int itemNumber) {
        int count = 0;
        Cursor c = getDb().rawQuery("SELECT COUNT(*) FROM RtRouteInventory WHERE RouteKey = ? AND InventoryKey = ? AND ItemNumber = ? "
                        + "AND COALESCE(BatchNumber, 'X') <> 'X'",
                new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(SequenceCounter.getInventoryKey()), String.valueOf(itemNumber)});
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    // ItemNumber and BatchCode of every batch row on the van; the caller closes it
    public Cursor getItemBatchDetails() {
        return getDb().rawQuery("SELECT ItemNumber, BatchNumber AS BatchCode FROM RtRouteInventory WHERE RouteKey = ? AND InventoryKey = ? "
                        + "AND COALESCE(BatchNumber, 'X') <> 'X' ORDER BY ItemNumber, BatchNumber",
                new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(SequenceCounter.getInventoryKey())});
    }

    /**
     * Saves each list that has entered quantities under its own control row (reference: the
     * location) with one detail row per item, and moves the quantities into the route inventory
     * column of the transfer: off load LoadCutQty, add on LoadAddQty, damages DamagedCutQty, van
     * spoils VanSpoilReturnsQty. Batch quantities chosen for an item go to its batch rows.
     * False when a write failed: nothing is saved and the inventory prefix is as before.
     */
    public boolean saveLoadTransfer(int locationId, byte locationType) {
        DatabaseHelper db = getDb();
        int inventoryPrefix = SequenceCounter.getInventoryPrefix();
        db.beginTransaction();
        try {
            saveList(LoadTransferMainV1.offLoadItems, 2, "LoadCutQty", locationId);
            saveList(LoadTransferMainV1.addOnItems, 3, "LoadAddQty", locationId);
            saveList(LoadTransferMainV1.damagesItems, 4, "DamagedCutQty", locationId);
            saveList(LoadTransferMainV1.vanSpoilsItems, 12, "VanSpoilReturnsQty", locationId);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            ErrorLogger.logError("saveLoadTransfer", e, VisitContext.class.getSimpleName());
            SequenceCounter.setInventoryPrefix(inventoryPrefix);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public final void saveList(ArrayList<HashMap<String, String>> items, int type, String column, int locationId) {
        ArrayList<HashMap<String, String>> entered = new ArrayList<>();
        for (HashMap<String, String> item : items) {
            if (AppUtils.toDouble(item.get("EnteredQty")) > 0) {
                entered.add(item);
            }
        }
        if (entered.isEmpty()) {
            return;
        }
        DatabaseHelper db = getDb();
        String routeKey = String.valueOf(RouteSession.getRouteKey());
        String inventoryKey = String.valueOf(SequenceCounter.getInventoryKey());
        TransactionControl control = new TransactionControl(context);
        control.setControlType((byte) 4);
        control.setTransactionType((byte) type);
        control.setTransactionNumber(SequenceCounter.getInventoryPrefix() + 1);
        control.setPrefixCode(SequenceCounter.getPrefixCode());
        control.setInventoryKey(SequenceCounter.getInventoryKey());
        control.setReference(locationId);
        int detailKey = control.insert();
        SequenceCounter.setInventoryPrefix(SequenceCounter.getInventoryPrefix() + 1);
        SequenceCounter.save(context, "InventoryPrefix");
        for (HashMap<String, String> item : entered) {
            String itemNumber = item.get("ItemNumber");
            double qty = AppUtils.toDouble(item.get("EnteredQty"));
            db.execSQL("INSERT INTO RtInventoryTransactionDetail (RouteKey, DetailKey, TransactionTypeCode, ItemNumber, ActualQuantity) "
                    + "VALUES (?, ?, ?, ?, ?)", new Object[]{routeKey, detailKey, type, itemNumber, qty});
            boolean batched = false;
            for (HashMap<String, String> batch : LoadTransferMainV1.batchDetails) {
                if (String.valueOf(batch.get("ItemNumber")).equals(itemNumber) && AppUtils.toInt(batch.get("TransactionTypeCode")) == type) {
                    batched = true;
                    db.execSQL("UPDATE RtRouteInventory SET " + column + " = " + column + " + ? WHERE RouteKey = ? AND InventoryKey = ? "
                                    + "AND ItemNumber = ? AND BatchNumber = ?",
                            new Object[]{AppUtils.toDouble(batch.get("EnteredQty")), routeKey, inventoryKey, itemNumber, batch.get("BatchCode")});
                }
            }
            if (batched) {
                continue;
            }
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM RtRouteInventory WHERE RouteKey = ? AND InventoryKey = ? AND ItemNumber = ?",
                    new String[]{routeKey, inventoryKey, itemNumber});
            int rows = 0;
            if (c != null) {
                if (c.moveToFirst()) {
                    rows = c.getInt(0);
                }
                c.close();
            }
            if (rows > 0) {
                db.execSQL("UPDATE RtRouteInventory SET " + column + " = " + column + " + ? WHERE RouteKey = ? AND InventoryKey = ? "
                        + "AND ItemNumber = ? AND COALESCE(BatchNumber, 'X') = (SELECT MIN(COALESCE(BatchNumber, 'X')) FROM RtRouteInventory "
                        + "WHERE RouteKey = ? AND InventoryKey = ? AND ItemNumber = ?)",
                        new Object[]{qty, routeKey, inventoryKey, itemNumber, routeKey, inventoryKey, itemNumber});
            } else {
                db.execSQL("INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, " + column + ") "
                        + "VALUES (?, ?, ?, ?, 'X', ?)", new Object[]{routeKey, inventoryKey, itemNumber, item.get("ItemCode"), qty});
            }
        }
    }
}
