package sheets;

import android.content.Context;

import app.data.AppSettings;
import app.sync.LogSender;
import app.util.AppConfig;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Notification polling (AppConfig notificationsEnabled with a poll interval): every PollIntervalMs
 * the service is asked for the route's real-time changes (RealTimeSync, type 2) until the app is
 * locked or the thread is interrupted.
 */
public class SheetDownloadThread extends Thread {

	public Context context;
	public String lastResult = "";

	public SheetDownloadThread(Context context) {
		this.context = context;
		setDaemon(true);
	}

	public static SheetDownloadThread create(Context context) {
		return new SheetDownloadThread(context);
	}

	@Override
	public void run() {
		XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
		try {
			while (!isInterrupted() && !app.locked && AppSettings.getPollIntervalMs() > 0) {
				lastResult = new LogSender(context, AppConfig.authUser, AppConfig.authPassword, AppConfig.webServiceUrl).getRealTimeSyncData(2);
				Thread.sleep(AppSettings.getPollIntervalMs());
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (Exception e) {
			ErrorLogger.logError("SheetDownloadThread run", e, SheetDownloadThread.class.getSimpleName());
		}
	}
}
