package data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Whether customers of the day's route list (RtRouteCustomer) are still unserviced (ServiceStatus 0).
 */
public class UnservicedChecker {

	public Context context;

	public UnservicedChecker(Context context) {
		this.context = context;
	}

	public boolean hasUnserviced() {
		Cursor cursor = null;
		try {
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(
					"SELECT COUNT(*) FROM RtRouteCustomer WHERE ServiceStatus = 0", null);
			return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			ErrorLogger.logError("hasUnserviced", e, UnservicedChecker.class.getSimpleName());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
