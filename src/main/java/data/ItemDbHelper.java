package data;

import android.content.Context;
import android.database.Cursor;

import app.data.DatabaseHelper;
import app.data.RouteSession;
import app.util.ErrorLogger;

import java.util.LinkedHashMap;

/**
 * The day's item working table (Items) and the item lines of a visit's transactions for the printers
 * (template clsItemDbHelper_GetTransactionItems: ?TransactionType, ?VisitKey, ?RouteKey).
 */
public class ItemDbHelper {

	public Context context;

	public ItemDbHelper(Context context) {
		this.context = context;
	}

	private DatabaseHelper db() {
		return DatabaseHelper.getInstance();
	}

	/** Empties the Items table at the end of the day. */
	public void clearItems() {
		try {
			db().execSQL("DELETE FROM Items");
		} catch (Exception e) {
			ErrorLogger.logError("clearItems", e, ItemDbHelper.class.getSimpleName());
		}
	}

	/** Opens the database again so the item data written by the settlement is read afresh. */
	public void refresh() {
		try {
			db().open();
		} catch (Exception e) {
			ErrorLogger.logError("refresh", e, ItemDbHelper.class.getSimpleName());
		}
	}

	/** The item lines of the visit's transactions of a type, or null. */
	public Cursor getTransactionItems(int transactionType, int visitKey) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("\\?TransactionType", String.valueOf(transactionType));
		params.put("\\?VisitKey", String.valueOf(visitKey));
		params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
		try {
			String sql = db().getQuery("clsItemDbHelper_GetTransactionItems", params);
			return sql.equals("") ? null : db().rawQuery(sql, null);
		} catch (Exception e) {
			ErrorLogger.logError("getTransactionItems", e, ItemDbHelper.class.getSimpleName());
			return null;
		}
	}
}
