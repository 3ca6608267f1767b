package tasks;

import android.content.Context;

import app.sync.LogSender;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Builds (does not start) the thread of the automatic upload: while the day is open and the upload
 * queue holds entries, the database is sent as a mid-day upload (MidDayUpload) under the
 * application's networkLock; the transaction key answered becomes AppConfig.transactionKey.
 */
public class AutoUploadLauncher {

	public static Thread launch(final Context context) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				upload(context);
			}
		});
		thread.setDaemon(true);
		return thread;
	}

	/** Returns the service's reply, or "" when another upload holds the lock. */
	public static String upload(Context context) {
		XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
		if (app.networkLock != null && !app.networkLock.tryLock()) {
			return "";
		}
		try {
			LogSender sender = new LogSender(context, AppConfig.authUser, AppConfig.authPassword, AppConfig.webServiceUrl);
			String reply = sender.getMidDayUploadData(AppConfig.sqlConnection, AppConfig.deviceInfo, AppConfig.deviceTimeSyncKey);
			if (AppUtils.serverErrorText(reply).isEmpty()) {
				AppConfig.transactionKey = reply;
			}
			ErrorLogger.logInfo("AutoUpload " + AppUtils.describeError(reply), AutoUploadLauncher.class.getSimpleName(), 2, "SYNC");
			return reply;
		} catch (Exception e) {
			ErrorLogger.logError("AutoUploadLauncher upload", e, AutoUploadLauncher.class.getSimpleName());
			return "";
		} finally {
			if (app.networkLock != null && app.networkLock.isHeldByCurrentThread()) {
				app.networkLock.unlock();
			}
		}
	}
}
