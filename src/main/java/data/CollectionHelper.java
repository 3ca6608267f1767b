package data;

import android.content.Context;
import android.database.Cursor;

import app.data.RouteSession;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * The route's collections of the day (RtCCD) and the state of its end-of-day cash settlement
 * (RtEndDaySettlement).
 */
public class CollectionHelper {

	public Context context;

	public CollectionHelper(Context context) {
		this.context = context;
	}

	/** Total collected on the route today (RtCCD amounts of every payment type). */
	public double getCollectionTotal() {
		Cursor cursor = null;
		try {
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(
					"SELECT COALESCE(SUM(Amount), 0) FROM RtCCD WHERE RouteKey = ?", new String[]{String.valueOf(RouteSession.getRouteKey())});
			return cursor != null && cursor.moveToFirst() ? cursor.getDouble(0) : 0;
		} catch (Exception e) {
			ErrorLogger.logError("getCollectionTotal", e, CollectionHelper.class.getSimpleName());
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** True while the settlement can still be edited: none of its rows was sent (TransmitIndicator 1). */
	public boolean isSettlementOpen() {
		Cursor cursor = null;
		try {
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(
					"SELECT COUNT(*) FROM RtEndDaySettlement WHERE RouteKey = ? AND TransmitIndicator = 1",
					new String[]{String.valueOf(RouteSession.getRouteKey())});
			return cursor == null || !cursor.moveToFirst() || cursor.getInt(0) == 0;
		} catch (Exception e) {
			ErrorLogger.logError("isSettlementOpen", e, CollectionHelper.class.getSimpleName());
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
