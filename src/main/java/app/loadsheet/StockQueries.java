package app.loadsheet;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.ErrorLogger;

/**
 * Warehouse stock of the route's branch, as downloaded into RtWarehouseStock.
 */
public class StockQueries {

    public Context context;

    public StockQueries(Context context) {
        this.context = context;
    }

    /**
     * One row per item with stock: ItemCode, ItemDescription, ItemDescriptionA, HierarchyCode,
     * ItemTypeCode, Quantity and ExpiringQty, by item code. Null when the query fails.
     */
    public Cursor getStockCursor() {
        Cursor cursor = null;
        try {
            cursor = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(
                    "SELECT B.ItemCode, B.ItemDescription, B.ItemDescriptionA, B.HierarchyCode, B.ItemTypeCode, "
                            + "A.Quantity, COALESCE(A.ExpiringQty, 0) AS ExpiringQty "
                            + "FROM RtWarehouseStock AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
                            + "ORDER BY B.ItemCode", null);
        } catch (Exception e) {
            ErrorLogger.logError("getStockCursor", e, StockQueries.class.getSimpleName());
        }
        return cursor;
    }
}
