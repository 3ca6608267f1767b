package devicecheck;

import android.app.Activity;
import android.os.Build;

import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Device compatibility results: checkAndroidVersion rates the Android version row; execute() writes
 * the result of every row to the app log (the report the support team reads from the uploaded logs).
 */
public class DeviceCheckTask {

	/** Oldest Android version the app supports (API 21, Android 5.0). */
	public static final int MIN_SDK = 21;

	public Activity activity;
	public ArrayList<MenuItem> items;

	public DeviceCheckTask(Activity activity, ArrayList<MenuItem> items) {
		this.activity = activity;
		this.items = items;
	}

	public void checkAndroidVersion(int sdkInt, MenuItem item) {
		item.setMessage(activity.getString(R.string.LblText_Android_version) + " " + Build.VERSION.RELEASE + " (API " + sdkInt + ")");
		item.setPassed(sdkInt >= MIN_SDK);
		item.setStatus(sdkInt >= MIN_SDK ? 1 : 0);
	}

	public void execute() {
		StringBuilder sb = new StringBuilder("Device compatibility: " + Build.MANUFACTURER + " " + Build.MODEL + ", API " + Build.VERSION.SDK_INT);
		for (MenuItem item : items) {
			sb.append("\n").append(item.getTitle()).append(": ").append(item.isPassed() ? "passed" : "failed").append(" - ").append(item.getMessage());
		}
		ErrorLogger.logInfo(sb.toString(), DeviceCheckTask.class.getSimpleName(), 1, "APP");
	}
}
