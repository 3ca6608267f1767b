package data;

import android.content.Context;

import app.data.RouteInfo;
import app.util.ErrorLogger;

/**
 * Round state of the route (RouteInfo setting RoundFlag): setRoundState changes it in memory,
 * commit() writes the route settings back to the database.
 */
public class DbHelper {

	public Context context;

	public DbHelper(Context context) {
		this.context = context;
	}

	public void setRoundState(int state) {
		RouteInfo.store.put("RoundFlag", String.valueOf(state));
	}

	public void commit() {
		try {
			RouteInfo.store.save(context);
		} catch (Exception e) {
			ErrorLogger.logError("commit", e, DbHelper.class.getSimpleName());
		}
	}
}
