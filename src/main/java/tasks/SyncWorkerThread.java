package tasks;

import android.app.Activity;

import app.sync.LogSender;
import app.util.AppConfig;
import app.util.ErrorLogger;

/**
 * Companion of DataSyncThread: asks the sync service for the real-time changes of the route
 * (RealTimeSync, type 1) and logs the transaction key it answers.
 */
public class SyncWorkerThread extends Thread {

	public Activity activity;
	public String result = "";

	public SyncWorkerThread(Activity activity) {
		this.activity = activity;
		setDaemon(true);
	}

	public static SyncWorkerThread create(Activity activity) {
		return new SyncWorkerThread(activity);
	}

	@Override
	public void run() {
		try {
			LogSender sender = new LogSender(activity, AppConfig.authUser, AppConfig.authPassword, AppConfig.webServiceUrl);
			result = sender.getRealTimeSyncData(1);
			ErrorLogger.logInfo("SyncWorkerThread real-time sync: " + result, SyncWorkerThread.class.getSimpleName(), 2, "SYNC");
		} catch (Exception e) {
			ErrorLogger.logError("SyncWorkerThread run", e, SyncWorkerThread.class.getSimpleName());
		}
	}
}
