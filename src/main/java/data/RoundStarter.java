package data;

import android.content.Context;

import app.data.RouteSession;
import app.util.AppUtils;
import app.util.ErrorLogger;

/**
 * Opens the salesman's round for the day: today becomes the route date (the downloaded week and day
 * of the route session stay) and the session is saved.
 */
public class RoundStarter {

	public Context context;

	public RoundStarter(Context context) {
		this.context = context;
	}

	public void start() {
		try {
			RouteSession session = new RouteSession(context);
			RouteSession.store.put("RouteDate", AppUtils.isUtcEnabled() ? AppUtils.formatDateUtc("yyyy-MM-dd") : AppUtils.formatDateLocal("yyyy-MM-dd"));
			session.save();
			ErrorLogger.logInfo("Round started", RoundStarter.class.getSimpleName(), 2, "NAV");
		} catch (Exception e) {
			ErrorLogger.logError("start", e, RoundStarter.class.getSimpleName());
		}
	}
}
