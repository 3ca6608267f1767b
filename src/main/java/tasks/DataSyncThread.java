package tasks;

import android.app.Activity;

import app.sync.LogSender;
import app.util.AppConfig;
import app.util.ErrorLogger;

/**
 * Background upload of the day's captured sections (POD, photos, surveys, assets, tasks, GRN)
 * when the route has sync tasks (AppSettings SyncTaskCount > 0): one UploadSection call per
 * section, each sending the database file.
 */
public class DataSyncThread extends Thread {

	public static final int SECTION_COUNT = 7;

	public Activity activity;

	public DataSyncThread(Activity activity) {
		this.activity = activity;
		setDaemon(true);
	}

	public static DataSyncThread create(Activity activity) {
		return new DataSyncThread(activity);
	}

	@Override
	public void run() {
		try {
			LogSender sender = new LogSender(activity, AppConfig.authUser, AppConfig.authPassword, AppConfig.webServiceUrl);
			for (int section = 1; section <= SECTION_COUNT; section++) {
				boolean sent = sender.uploadSection(section, 0);
				ErrorLogger.logInfo("DataSyncThread section " + section + " uploaded: " + sent, DataSyncThread.class.getSimpleName(), 2, "SYNC");
			}
		} catch (Exception e) {
			ErrorLogger.logError("DataSyncThread run", e, DataSyncThread.class.getSimpleName());
		}
	}
}
