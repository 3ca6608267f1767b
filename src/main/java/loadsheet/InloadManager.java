package loadsheet;

import android.content.Context;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.RouteSession;
import app.data.SequenceCounter;
import app.util.ErrorLogger;

/**
 * Inload at the end of the day: the stock left on the van is unloaded, so each route inventory
 * row of the current inventory key records its stock on hand as UnloadQty and its damages as
 * DamagedUnloadQty.
 */
public class InloadManager {

    public Context context;

    public InloadManager(Context context) {
        this.context = context;
    }

    public void run() {
        try {
            ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.execSQL(
                    "UPDATE RtRouteInventory SET "
                            + "UnloadQty = (LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) "
                            + "+ (EndStockQty - VanSpoilsQty), "
                            + "DamagedUnloadQty = DamagedAddQty - DamagedCutQty "
                            + "WHERE RouteKey = ? AND InventoryKey = ?",
                    new Object[]{RouteSession.getRouteKey(), SequenceCounter.getInventoryKey()});
        } catch (Exception e) {
            ErrorLogger.logError("run", e, InloadManager.class.getSimpleName());
        }
    }
}
