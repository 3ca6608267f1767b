package tasks;

import android.content.Context;

import app.data.RouteSession;
import app.sync.LogSender;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Builds (does not start) the thread that loads the van's load sheet in the background once the
 * day has started: PrepareLoadSheet, then GetLoadSheetStatus; when the sheet is ready (a URL) it
 * is downloaded to LoadSheet/LoadSheet_<routeId>.json. Runs under the application's syncLock.
 */
public class SheetAutoLoader {

	public static Thread launch(final Context context) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				load(context);
			}
		});
		thread.setDaemon(true);
		return thread;
	}

	/** Returns the bytes downloaded, 0 when the sheet is not ready, -1 on a failure. */
	public static long load(Context context) {
		XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
		if (app.syncLock != null && !app.syncLock.tryLock()) {
			return 0;
		}
		try {
			LogSender sender = new LogSender(context, AppConfig.authUser, AppConfig.authPassword, AppConfig.webServiceUrl);
			String key = sender.getLoadSheetData(AppConfig.sqlConnection, RouteSession.getRouteId(), AppConfig.deviceInfo, AppConfig.deviceTimeSyncKey);
			if (!AppUtils.serverErrorText(key).isEmpty()) {
				return -1;
			}
			AppConfig.loadsheetTransactionKey = key;
			String status = sender.getLoadSheetStatus(key, AppConfig.sqlConnection, AppConfig.deviceInfo, 6);
			if (status == null || !status.contains("http")) {
				return 0;
			}
			long length = sender.downloadLoadSheet(RouteSession.getRouteId(), status, null);
			ErrorLogger.logInfo("SheetAutoLoader downloaded " + length, SheetAutoLoader.class.getSimpleName(), 2, "SYNC");
			return length;
		} catch (Exception e) {
			ErrorLogger.logError("SheetAutoLoader load", e, SheetAutoLoader.class.getSimpleName());
			return -1;
		} finally {
			if (app.syncLock != null && app.syncLock.isHeldByCurrentThread()) {
				app.syncLock.unlock();
			}
		}
	}
}
