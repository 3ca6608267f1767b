package app.stock;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.DatabaseHelper;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Applies the stock changes answered by the sync service (GetStockUpdates): a JSON array of
 * {ItemNumber, Quantity, ExpiringQty} rows written into RtWarehouseStock in one transaction.
 */
public class StockDataImporter {

	public Context context;

	public StockDataImporter(Context context) {
		this.context = context;
	}

	/** Number of rows written; -1 when the reply holds no array or the write fails. */
	public long importStock(String json) {
		if (json == null || !json.trim().startsWith("[")) {
			return -1L;
		}
		DatabaseHelper db = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
		long count = 0;
		db.beginTransaction();
		try {
			JSONArray rows = new JSONArray(json.trim());
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				String item = row.getString("ItemNumber");
				db.execSQL("DELETE FROM RtWarehouseStock WHERE ItemNumber = ?", new Object[]{item});
				db.execSQL("INSERT INTO RtWarehouseStock (ItemNumber, Quantity, ExpiringQty) VALUES (?, ?, ?)",
						new Object[]{item, row.optDouble("Quantity", 0), row.optDouble("ExpiringQty", 0)});
				count++;
			}
			db.setTransactionSuccessful();
			return count;
		} catch (Exception e) {
			ErrorLogger.logError("importStock", e, StockDataImporter.class.getSimpleName());
			return -1L;
		} finally {
			db.endTransaction();
		}
	}
}
