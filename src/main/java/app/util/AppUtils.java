package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.data.DatabaseHelper;

import com.evdenor.xnappsales.ulth.R;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipFile;

/**
 * Shared helpers of the screens and reports: number, date and fixed-width text formatting, settings kept in
 * the "AppConfig" preferences, files under the app's base dir, dialogs and toasts, and the start-up state check
 * each screen runs (a screen closes when the process was restarted without MainMenu's start-up).
 */
public class AppUtils {

	/** The application context kept by initialize for helpers called without one. */
	private static Context appContext;

	public static boolean shareInProgress = false;

	/** Battery level in percent from the last ACTION_BATTERY_CHANGED broadcast (MainMenu registers it). */
	public static int batteryLevel = -1;

	public static final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", 100);
			if (level >= 0 && scale > 0) {
				batteryLevel = level * 100 / scale;
			}
		}
	};

	/** Logs a change of the device date, time or zone (MainMenu registers it). */
	public static final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ErrorLogger.logInfo("Device time changed: " + intent.getAction() + " " + getCurrentDateTime("dd/MM/yyyy HH:mm:ss"),
					AppUtils.class.getSimpleName(), 1, "NAV");
		}
	};

	// ---------------------------------------------------------------- start-up and screen state

	/** Keeps the application context and points the storage paths at the app's files dir. */
	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
		if (AppConstants.basePath == null) {
			AppConstants.basePath = context.getFilesDir().getAbsolutePath();
		}
		AppConstants.setPaths(AppConstants.basePath);
	}

	/**
	 * True when the process runs without MainMenu's start-up (dbPath unset, e.g. Android restarted the app
	 * straight into a sub-screen): such a screen closes.
	 */
	public static boolean isStateLost(Context context) {
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext();
		}
		return AppConstants.dbPath == null;
	}

	public static boolean shouldFinish(Activity activity) { return isStateLost(activity); }
	public static boolean shouldFinishActivity(Activity activity) { return isStateLost(activity); }
	public static boolean shouldCloseActivity(Activity activity) { return isStateLost(activity); }
	public static boolean shouldCloseScreen(Activity activity) { return isStateLost(activity); }
	public static boolean shouldExit(Activity activity) { return isStateLost(activity); }
	public static boolean isSessionExpired(Activity activity) { return isStateLost(activity); }
	public static boolean isSessionInvalid(Activity activity) { return isStateLost(activity); }
	public static boolean isRestartRequired(Activity activity) { return isStateLost(activity); }
	public static boolean isAppRestarted(Activity activity) { return isStateLost(activity); }
	public static boolean isInvalidState(Activity activity) { return isStateLost(activity); }
	public static boolean isLoggedOut(Activity activity) { return isStateLost(activity); }
	public static boolean isBlocked(Activity activity) { return isStateLost(activity); }
	public static boolean isAppLocked(Activity activity) { return isStateLost(activity); }
	public static boolean checkSessionExpired(Activity activity) { return isStateLost(activity); }

	/** Settings screens are closed on a device whose app state is lost, like the other screens. */
	public static boolean isRestricted(Activity activity) { return isStateLost(activity); }

	/** Closes the screen when the app state is lost (checked again when a result comes back). */
	public static void checkSession(Activity activity) {
		if (isStateLost(activity)) {
			activity.finish();
		}
	}

	public static void refreshSession(Activity activity) { checkSession(activity); }
	public static void touchSession(Activity activity) { logNav(activity, "onResume"); }
	public static void updateLastInteraction(Activity activity) { logNav(activity, "onActivityResult"); }
	public static void updateLastActivity(Activity activity) { logNav(activity, "onResume"); }
	public static void checkSessionOnResume(Activity activity) { checkSession(activity); }

	private static void logNav(Object screen, String event) {
		String name = screen == null ? "" : screen.getClass().getSimpleName();
		ErrorLogger.logInfo(name + " - " + event, name, 4, "NAV");
	}

	// Screen life-cycle entries of the navigation log.
	public static void onActivityDestroy(Activity activity, String text) { logNav(activity, text); }
	public static void onActivityDestroyed(Activity activity, String text) { logNav(activity, text); }
	public static void onDestroyActivity(Activity activity, String text) { logNav(activity, text); }
	public static void onScreenDestroyed(Activity activity, String text) { logNav(activity, text); }
	public static void logActivity(Activity activity, String text) { logNav(activity, text); }
	public static void logActivityDestroyed(Activity activity, String text) { logNav(activity, text); }
	public static void logActivityEvent(Activity activity, String text) { logNav(activity, text); }
	public static void logEvent(Activity activity, String text) { logNav(activity, text); }
	public static void logLifecycle(Activity activity, String text) { logNav(activity, text); }
	public static void logLifecycleEvent(Activity activity, String text) { logNav(activity, text); }
	public static void logScreen(Activity activity, String text) { logNav(activity, text); }
	public static void logScreenEvent(Activity activity, String text) { logNav(activity, text); }
	public static void trackLifecycle(Activity activity, String text) { logNav(activity, text); }
	public static void releaseActivity(Activity activity, String text) { logNav(activity, text); }
	public static void releaseResources(Activity activity, String text) { logNav(activity, text); }
	public static void releaseScreen(Activity activity, String text) { logNav(activity, text); }
	public static void handleDestroy(Activity activity, String text) { logNav(activity, text); }
	public static void onActivityResume(Activity activity) { logNav(activity, "onResume"); }
	public static void onActivityResumed(Activity activity) { logNav(activity, "onResume"); }
	public static void onResumeActivity(Activity activity) { logNav(activity, "onResume"); }
	public static void onScreenResume(Activity activity) { logNav(activity, "onResume"); }
	public static void onScreenResumed(Activity activity) { logNav(activity, "onResume"); }
	public static void handleResume(Activity activity) { logNav(activity, "onResume"); }
	public static void markResumed(Activity activity) { logNav(activity, "onResume"); }
	public static void refreshState(Activity activity) { logNav(activity, "onResume"); }
	public static void refreshView(Activity activity) { logNav(activity, "refresh"); }
	public static void refreshScreen(Activity activity) { logNav(activity, "refresh"); }
	public static void refreshScreenState(Activity activity) { logNav(activity, "refresh"); }
	public static void refreshList(Activity activity) { logNav(activity, "refresh list"); }
	public static void clearTransientState(Activity activity) { logNav(activity, "onActivityResult"); }
	public static void onActivityFinish(Activity activity) { logNav(activity, "finish"); }
	public static void onActivityClosed(Activity activity) { logNav(activity, "finish"); }
	public static void onScreenClosed(Activity activity) { logNav(activity, "finish"); }
	public static void onScreenExit(Activity activity) { logNav(activity, "finish"); }
	public static void recordExit(Activity activity) { logNav(activity, "finish"); }
	public static void handleFinish(Activity activity) { logNav(activity, "finish"); }
	public static void onBackNavigation(Activity activity) { logNav(activity, "back"); }
	public static void cleanUpActivity(Activity activity) { logNav(activity, "back"); }
	public static void resetNavigation(Activity activity) { logNav(activity, "back"); }
	public static void clearSearch(Activity activity) { logNav(activity, "search cleared"); }

	/** Leaves the screen for the one below it (the menu it was opened from). */
	public static void navigateHome(Activity activity) {
		logNav(activity, "back");
		activity.finish();
	}

	// Search entries of the navigation log.
	public static void handleSearchText(Activity activity, String text) { logNav(activity, "search: " + text); }
	public static void saveSearchText(Activity activity, String text) { logNav(activity, "search: " + text); }
	public static void setSearchText(Activity activity, String text) { logNav(activity, "search: " + text); }
	public static void startSearch(Activity activity, String text) { logNav(activity, "search: " + text); }
	public static void onSearch(Activity activity, String text) { logNav(activity, "search: " + text); }
	public static void onSearchApplied(Activity activity, String text) { logNav(activity, "search: " + text); }
	public static void onSearchQueryChanged(Activity activity, String text) { logNav(activity, "search: " + text); }
	public static void onSearchTextApplied(Context activity, String text) { logNav(activity, "search: " + text); }
	public static void onSearchTextChanged(Activity activity, String text) { logNav(activity, "search: " + text); }
	public static void logSearch(Activity activity, String text) { logNav(activity, "search: " + text); }
	public static void recordSearch(Activity activity, String text) { logNav(activity, "search: " + text); }

	// ---------------------------------------------------------------- language, theme, transitions

	/** Applies the language chosen in the settings (AppConfig.language): Thai, otherwise English. */
	public static void applyLanguage(Context context) {
		Locale locale = new Locale("en", "EN");
		String language = AppConfig.language;
		if (language != null && language.length() > 0 && language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))) {
			locale = new Locale("th", "TH");
		}
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	public static void setLanguage(Activity activity) { applyLanguage(activity); }
	public static void applyConfiguration(Activity activity) { applyLanguage(activity); }
	public static void applyActivitySettings(Activity activity) { applyLanguage(activity); }
	public static void applyDisplaySettings(Activity activity) { applyLanguage(activity); }
	public static void refreshScreenSettings(Activity activity) { applyLanguage(activity); }

	/** Reloads the settings from the preferences and applies the language (after the settings screen). */
	public static void refreshSettings(Activity activity) {
		AppConfig.loadConfig(activity);
		applyLanguage(activity);
	}

	/** Sets the app's locale to the language code given (such as "en" or "th"). */
	public static void setLocale(Context context, String languageCode) {
		Locale locale = new Locale(languageCode == null || languageCode.length() == 0 ? "en" : languageCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/** The style of the theme picked in ThemeSelector (theme_names: 0 Blue, 1 Green, 2 Dark). */
	public static int getThemeResId(int theme) {
		return theme == 1 ? R.style.AppTheme_Green : theme == 2 ? R.style.AppTheme_Dark : R.style.AppTheme;
	}

	public static int getThemeRes(int theme) {
		return getThemeResId(theme);
	}

	private static void fadeOut(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void applyCloseTransition(Activity activity) { fadeOut(activity); }
	public static void applyExitAnimation(Activity activity) { fadeOut(activity); }
	public static void applyExitTransition(Activity activity) { fadeOut(activity); }
	public static void applyFinishTransition(Activity activity) { fadeOut(activity); }

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// ---------------------------------------------------------------- dialogs and toasts

	/** A dialog with the title, the message and an OK button. */
	public static void showAlert(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(activity.getString(R.string.Msg_Ok), null).show();
	}

	public static void showAlertDialog(Activity activity, String title, String message) { showAlert(activity, title, message); }
	public static void showInfoDialog(Activity activity, String title, String message) { showAlert(activity, title, message); }
	public static void showMessageDialog(Activity activity, String title, String message) { showAlert(activity, title, message); }
	public static void showMinSkuAlert(Activity activity, String title, String message) { showAlert(activity, title, message); }
	public static void showMinSkuWarning(Activity activity, String title, String message) { showAlert(activity, title, message); }

	/**
	 * Shows the collected order messages (norm and promotion notices gathered in two texts), joined, under
	 * the Prompt title; nothing when both are empty.
	 */
	public static void showMessagesDialog(Activity activity, String messages, String moreMessages) {
		String text = ((messages == null ? "" : messages) + "\n" + (moreMessages == null ? "" : moreMessages)).trim();
		if (text.length() > 0) {
			showAlert(activity, activity.getString(R.string.Msg_Prompt), text);
		}
	}

	public static void showNormsWarning(Activity activity, String messages, String moreMessages) { showMessagesDialog(activity, messages, moreMessages); }
	public static void showPendingItemsAlert(Activity activity, String messages, String moreMessages) { showMessagesDialog(activity, messages, moreMessages); }
	public static void showWarnings(Activity activity, String messages, String moreMessages) { showMessagesDialog(activity, messages, moreMessages); }

	/** A long toast, posted to the main thread when called from another one. */
	public static void showMessage(final Context context, final String message) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static void showToast(Context context, String message) { showMessage(context, message); }

	public static void showMessage(Activity activity, String title, String message) { showAlert(activity, title, message); }

	/** Shown while a loading task still runs. */
	public static void showBusyMessage() {
		if (appContext != null) {
			showMessage(appContext, appContext.getString(R.string.Msg_Loading));
		}
	}

	/**
	 * Reports a print job's end to the screens as the broadcast INTENT_ACTION_PRINT_RESULT, whose receivers
	 * (PrintTransaction, MainMenu's PrintBroadcastReciever) show it. Status: 0 connection error, 1 print error,
	 * 2 printed, 3 unable to connect, 4 no Bluetooth, 5 no paired device, 6 printer not paired, 7 sending;
	 * job holds the document numbers printed ("A|B|").
	 */
	public static void showPrintStatus(Context context, int status, String job) {
		ErrorLogger.logInfo("Print status " + status + " " + job, AppUtils.class.getSimpleName(), 2, "PRINT");
		Intent intent = new Intent("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT");
		intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS", status);
		intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER", job == null ? "" : job);
		context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
	}

	public static void handlePrintResult(Context context, int status, String job) { showPrintStatus(context, status, job); }
	public static void handlePrintStatus(Context context, int status, String job) { showPrintStatus(context, status, job); }
	public static void showStatusMessage(Context context, int status, String job) { showPrintStatus(context, status, job); }

	// ---------------------------------------------------------------- settings (the "AppConfig" preferences)

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		return appContext == null ? null : prefs(appContext);
	}

	/** The "AppConfig" preferences of the app (null before initialize). */
	public static SharedPreferences appPreferences() {
		return prefs();
	}

	public static String getSetting(String key, Context context) {
		return AppConfig.getString(prefs(context), key, "");
	}

	public static void saveSetting(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void storeSetting(Context context, String key, String value) { saveSetting(key, value, context); }
	public static String getStringSetting(String key, Context context) { return getSetting(key, context); }
	public static void saveStringSetting(String key, String value, Context context) { saveSetting(key, value, context); }
	public static String getSharedPreference(String key, Context context) { return getSetting(key, context); }
	public static String getStringPref(String key, Context context) { return getSetting(key, context); }
	public static String getPreference(String key, Context context) { return getSetting(key, context); }
	public static void setPreference(String key, String value, Context context) { saveSetting(key, value, context); }

	public static int getIntSetting(String key, Context context) {
		return AppConfig.getInt(prefs(context), key, 0);
	}

	public static void saveIntSetting(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void saveIntPreference(Context context, String key, int value) { saveIntSetting(key, value, context); }
	public static void storeIntValue(Context context, String key, int value) { saveIntSetting(key, value, context); }
	public static void storeFlag(String key, int value, Context context) { saveIntSetting(key, value, context); }
	public static int getConfigInt(String key, Context context) { return getIntSetting(key, context); }
	public static int getConfigValue(String key, Context context) { return getIntSetting(key, context); }

	public static long getLongSetting(String key, Context context) {
		Object value = prefs(context).getAll().get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? 0L : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static void saveLongSetting(String key, long value, Context context) {
		prefs(context).edit().putLong(key, value).apply();
	}

	private static void savePref(String key, String value) {
		SharedPreferences p = prefs();
		if (p != null) {
			p.edit().putString(key, value).apply();
		}
	}

	/** Keeps the key the sync service returned for the last upload (AppConfig.transactionKey). */
	public static void saveTransactionKey(String key) {
		AppConfig.transactionKey = key;
		savePref("TRANSACTIONKEY", key);
	}

	public static void saveLoadsheetKey(String key) {
		AppConfig.loadsheetTransactionKey = key;
		savePref("LOADSHEETTRANSACTIONKEY", key);
	}

	public static void saveDeviceTimeKey(String key) {
		AppConfig.deviceTimeSyncKey = key;
		savePref("DEVICETIMESYNCKEY", key);
	}

	public static void saveAuthKey(String key) {
		savePref("AUTHKEY", key);
	}

	/** True when an authentication key from the service is stored. */
	public static boolean isAuthenticated(Context context) {
		return getSetting("AUTHKEY", context).length() > 0;
	}

	public static void setDownloadComplete(boolean complete, Context context) {
		saveIntSetting("DOWNLOADCOMPLETE", complete ? 1 : 0, context);
	}

	/** Stores the app version last checked (MainMenu's version check). */
	public static void resetVersionMarker(String version) {
		savePref("APPVERSIONMARKER", version);
	}

	/** Appends a document reference (prefix-number|) of the given type to the stored list for export. */
	public static void saveDocumentReference(Context context, int type, String reference) {
		String key = "DOCUMENTREFERENCE" + type;
		saveSetting(key, getSetting(key, context) + reference, context);
	}

	/** Reads master data that start-up keeps: the settings from the preferences. */
	public static void loadMasterData(Context context) {
		AppConfig.loadConfig(context);
	}

	/** True while a sync holds the app's sync lock. */
	public static boolean isSyncRunning(Context context) {
		Context app = context.getApplicationContext();
		if (app instanceof com.evdenor.xnapppresales.common.XnappPreSalesMain) {
			com.evdenor.xnapppresales.common.XnappPreSalesMain main = (com.evdenor.xnapppresales.common.XnappPreSalesMain) app;
			return main.syncInProgress || (main.syncLock != null && main.syncLock.isLocked());
		}
		return false;
	}

	// ---------------------------------------------------------------- device

	public static String getDeviceId() {
		return AppConfig.deviceId == null ? "" : AppConfig.deviceId;
	}

	public static String getDeviceInfo() {
		return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
	}

	public static String getDeviceInfo(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			ErrorLogger.logError("getDeviceInfo", e, AppUtils.class.getSimpleName());
		}
		return getDeviceInfo() + ", App " + version;
	}

	/** Free bytes on the storage holding the app's files, or 0 when it cannot be read. */
	public static long getFreeStorage() {
		try {
			File dir = appContext != null ? appContext.getFilesDir() : Environment.getDataDirectory();
			StatFs stat = new StatFs(dir.getAbsolutePath());
			return stat.getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getAvailableStorageMb() {
		return getFreeStorage() / (1024L * 1024L);
	}

	public static double getTotalRamGb(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem / (1024.0 * 1024.0 * 1024.0);
	}

	/** True on a rooted device (an su binary in the usual places). */
	public static boolean isDeviceCompromised(Context context) {
		String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/** A Bluetooth address in upper case with ':' separators ("001122aabbcc" -> "00:11:22:AA:BB:CC"). */
	public static String toBluetoothAddress(String address) {
		if (address == null) {
			return "";
		}
		String hex = address.trim().toUpperCase(Locale.US).replaceAll("[^0-9A-F]", "");
		if (hex.length() != 12) {
			return address.trim().toUpperCase(Locale.US);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 12; i += 2) {
			if (sb.length() > 0) {
				sb.append(':');
			}
			sb.append(hex, i, i + 2);
		}
		return sb.toString();
	}

	public static String formatDeviceAddress(String address) { return toBluetoothAddress(address); }
	public static String normalizeAddress(String address) { return toBluetoothAddress(address); }

	// ---------------------------------------------------------------- files under the app's base dir

	private static String baseDir() {
		if (AppConstants.basePath != null) {
			return AppConstants.basePath;
		}
		return appContext != null ? appContext.getFilesDir().getAbsolutePath() : ".";
	}

	/** Writes text to fileName in the app's base dir (replacing it) and returns the file's path, or "" on failure. */
	public static String saveToFile(String text, String fileName) {
		File file = new File(baseDir(), fileName);
		try (FileWriter writer = new FileWriter(file, false)) {
			writer.write(text == null ? "" : text);
			return file.getAbsolutePath();
		} catch (Exception e) {
			ErrorLogger.logError("saveToFile", e, AppUtils.class.getSimpleName());
			return "";
		}
	}

	public static String writeToFile(String text, String fileName) { return saveToFile(text, fileName); }
	public static String writeTextFile(String text, String fileName) { return saveToFile(text, fileName); }
	public static String saveTextFile(String text, String fileName) { return saveToFile(text, fileName); }
	public static String saveTextToFile(String text, String fileName) { return saveToFile(text, fileName); }

	public static String getReportFilePath(String fileName) {
		return baseDir() + "/" + fileName;
	}

	/**
	 * Sends report text to target: a file path gets the text appended; copies is the number of copies.
	 */
	public static void outputReport(String target, int copies, String data, Object options) {
		if (target == null || target.length() == 0 || data == null) {
			return;
		}
		File file = target.startsWith("/") ? new File(target) : new File(baseDir(), target);
		try (FileWriter writer = new FileWriter(file, true)) {
			for (int i = 0; i < Math.max(1, copies); i++) {
				writer.write(data);
				writer.write("\n");
			}
		} catch (Exception e) {
			ErrorLogger.logError("outputReport", e, AppUtils.class.getSimpleName());
		}
	}

	public static void writeLogFile(String path, int level, String text, Object options) { outputReport(path, 1, text, options); }

	/** Keeps a transaction report of the device in the base dir's Transactions folder. */
	public static void sendTransaction(String deviceId, int copies, String data, Object options) {
		new File(baseDir(), "Transactions").mkdirs();
		outputReport(baseDir() + "/Transactions/" + deviceId + "_" + formatNow("yyyyMMddHHmmss") + ".txt", copies, data, options);
	}

	private static boolean copy(File src, File dest) {
		try (InputStream in = new java.io.FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			ErrorLogger.logError("copy " + src, e, AppUtils.class.getSimpleName());
			return false;
		}
	}

	/** Copies the database file dbName of the base dir into destDir as destName (backup and repair copies). */
	public static boolean copyDatabase(Context context, String destDir, String dbName, String destName) {
		File src = new File(baseDir(), dbName);
		if (!src.exists()) {
			return false;
		}
		new File(destDir).mkdirs();
		return copy(src, new File(destDir, destName));
	}

	/** Puts the database copy at srcPath back as destDir + dbName. */
	public static boolean restoreDbFile(Context context, String destDir, String srcPath, String dbName) {
		File src = new File(srcPath);
		if (!src.exists()) {
			return false;
		}
		new File(destDir).mkdirs();
		return copy(src, new File(destDir, dbName));
	}

	/** True when file is a readable zip archive with at least one entry. */
	public static boolean isValidZip(Context context, File file) {
		try (ZipFile zip = new ZipFile(file)) {
			return zip.size() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * GETs url into dest. Returns the bytes written, -1 when the server cannot be reached or answers
	 * other than 200, -2 when the file cannot be written.
	 */
	private static long download(String url, File dest) {
		HttpURLConnection conn;
		InputStream in;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return -1;
			}
			in = conn.getInputStream();
		} catch (Exception e) {
			ErrorLogger.logError("download " + url, e, AppUtils.class.getSimpleName());
			return -1;
		}
		long total = 0;
		try {
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(dest)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					total += n;
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError("download write " + dest, e, AppUtils.class.getSimpleName());
			dest.delete();
			return -2;
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
				// closing a finished stream
			}
			conn.disconnect();
		}
		return total;
	}

	/**
	 * Downloads a media file: task files (taskFile true) into rootDir/Images/Merchandising_Inbound, others into
	 * rootDir/Images. Returns the length, or -1 / -2 on failure.
	 */
	public static long downloadFile(String url, String fileName, boolean taskFile) {
		String dir = AppConstants.rootDir + (taskFile ? "/Images/Merchandising_Inbound/" : "/Images/");
		return download(url, new File(dir, fileName));
	}

	/**
	 * Downloads the database zip into rootDir/Common/zipName. Returns the downloaded length as text (compared
	 * with the length the server announced), or "-1" / "-2" on failure.
	 */
	public static String downloadZip(String url, String zipName, Object syncTask) {
		return String.valueOf(download(url, new File(AppConstants.rootDir + "/Common", zipName)));
	}

	/**
	 * Opens the share chooser to send the files of the base dir named in fileNames to address, as content URIs of the
	 * app's FileProvider that the chosen app may read.
	 */
	public static void shareDocuments(String address, int type, String subject, String[] fileNames) {
		if (appContext == null || fileNames == null) {
			return;
		}
		shareInProgress = true;
		ArrayList<Uri> uris = new ArrayList<>();
		for (String name : fileNames) {
			File file = name.startsWith("/") ? new File(name) : new File(baseDir(), name);
			if (file.exists()) {
				uris.add(FileUriUtils.getUriForFile(appContext, file.getParent(), file.getName()));
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType(type == 1 ? "application/pdf" : "*/*");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address == null ? "" : address});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		Intent chooser = Intent.createChooser(intent, subject);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(chooser);
	}

	public static void shareFiles(String address, int type, String subject, String[] fileNames) { shareDocuments(address, type, subject, fileNames); }

	/** The address documents are shared to by default (the report e-mail of the settings). */
	public static String getDefaultShareAddress() {
		return AppConfig.defaultReportEmail;
	}

	// ---------------------------------------------------------------- bitmaps

	/** Decodes the image at path scaled down by a power of two to about width x height. */
	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeScaledBitmap(String path, int width, int height) { return decodeSampledBitmap(path, width, height); }
	public static Bitmap loadScaledBitmap(String path, int width, int height) { return decodeSampledBitmap(path, width, height); }

	/** A colour from "r,g,b" parts; black when they cannot be read. */
	public static int getColorFromRgb(String[] rgb) {
		try {
			return Color.rgb(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
		} catch (Exception e) {
			return Color.BLACK;
		}
	}

	public static int parseColor(String[] rgb) { return getColorFromRgb(rgb); }
	public static int parseColorList(String[] rgb) { return getColorFromRgb(rgb); }
	public static int parseHighlightColor(String[] rgb) { return getColorFromRgb(rgb); }

	/** Writes one element per name with the value of the same index. */
	public static XmlSerializer writeElements(XmlSerializer serializer, String[] names, String[] values) {
		try {
			for (int i = 0; i < names.length; i++) {
				serializer.startTag("", names[i]);
				serializer.text(values != null && i < values.length && values[i] != null ? values[i] : "");
				serializer.endTag("", names[i]);
			}
		} catch (Exception e) {
			ErrorLogger.logError("writeElements", e, AppUtils.class.getSimpleName());
		}
		return serializer;
	}

	// ---------------------------------------------------------------- numbers

	/** value rounded half-up to places decimals. */
	public static double round(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Double.toString(value)).setScale(Math.max(0, places), RoundingMode.HALF_UP).doubleValue();
	}

	public static double roundAmount(double value) { return round(value, 2); }
	public static double roundAmount(double value, int places) { return round(value, places); }
	public static double roundCurrency(double value, int places) { return round(value, places); }
	public static double roundDecimal(double value, int places) { return round(value, places); }
	public static double roundFraction(double value, int places) { return round(value, places); }
	public static double roundOff(double value) { return round(value, 2); }
	public static double roundOff(double value, int places) { return round(value, places); }
	public static double roundQuantity(double value, int places) { return round(value, places); }
	public static double roundTo(double value, int places) { return round(value, places); }
	public static double roundToDecimals(double value, int places) { return round(value, places); }
	public static double roundToPlaces(double value, int places) { return round(value, places); }
	public static double roundValue(double value, int places) { return round(value, places); }
	public static double scaleAmount(double value, int places) { return round(value, places); }
	public static double calculateAmount(double value, int places) { return round(value, places); }
	public static double roundForDisplay(double value) { return round(value, 2); }
	public static double roundInvoice(double value) { return round(value, 2); }
	public static double toRoundedValue(double value) { return round(value, 2); }
	public static double toTwoDecimals(double value) { return round(value, 2); }
	public static double toDecimal(double value) { return round(value, 2); }
	public static double normalizeAmount(double value) { return value == 0 ? 0 : value; }
	public static double toDisplayPrice(double value) { return round(value, 2); }

	/** An amount in the currency's minor unit count (value x 10^places), rounded. */
	public static double multiplyAmounts(double value, int places) {
		return round(value * Math.pow(10, places), 0);
	}

	/** Whole number of value (no decimals) as a long. */
	public static long toPlainNumber(double value) {
		return Math.round(value);
	}

	/** The hundredths of value: 12.345 gives 35. */
	public static int getFractionPart(double value) {
		double rounded = round(Math.abs(value), 2);
		return (int) Math.round((rounded - Math.floor(rounded)) * 100.0);
	}

	/** Pages needed for total lines at perPage lines a page. */
	public static int divideRoundUp(int total, int perPage) {
		return perPage <= 0 ? 0 : (total + perPage - 1) / perPage;
	}

	private static String fixed(double value, int places) { return decimals("0", value, places); }
	private static String grouped(double value, int places) { return decimals("#,##0", value, places); }

	// value with the given whole-number pattern and places decimals, rounded half up
	private static String decimals(String whole, double value, int places) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		StringBuilder pattern = new StringBuilder(whole);
		if (places > 0) {
			pattern.append('.');
			for (int i = 0; i < places; i++) {
				pattern.append('0');
			}
		}
		DecimalFormat df = new DecimalFormat(pattern.toString(), symbols);
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}

	/** An amount with two decimals, e.g. 1234.5 gives "1234.50". */
	public static String formatAmount(double value) { return fixed(value, 2); }
	public static String formatAmount(Double value) { return fixed(value == null ? 0 : value, 2); }
	public static String formatAmount(int value) { return fixed(value, 2); }
	public static String formatAmount(long value) { return fixed(value, 2); }
	public static String formatAmount(int places, double value) { return fixed(value, places); }
	public static String formatAmount(double value, int places) { return fixed(value, places); }
	public static String formatAmount(int value, int places) { return fixed(value, places); }
	public static String formatAmount(double value, Locale locale) { return String.format(locale, "%.2f", value); }

	/** An amount with two decimals; grouped with thousands separators when grouped is true. */
	public static String formatAmount(double value, boolean grouped) { return grouped ? grouped(value, 2) : fixed(value, 2); }

	public static String formatAmountGrouped(double value) { return grouped(value, 2); }
	public static String formatCurrency(double value) { return grouped(value, 2); }
	public static String formatCurrency(double value, int places) { return fixed(value, places); }
	public static String formatCurrency(int places, double value) { return grouped(value, places); }
	public static String formatMoney(double value) { return grouped(value, 2); }
	public static String formatMoney(long value) { return grouped(value, 0); }
	public static String formatPlain(double value) { return fixed(value, 2); }
	public static String formatTotal(double value) { return fixed(value, 2); }
	public static String formatRawAmount(double value) { return fixed(value, 2); }
	public static String formatValue(double value) { return fixed(value, 2); }
	public static String formatValue(float value) { return fixed(value, 2); }
	public static String formatPrice(double value) { return fixed(value, 2); }
	public static String formatPrice(double value, boolean grouped) { return grouped ? grouped(value, 2) : fixed(value, 2); }
	public static String formatTwoDecimals(double value) { return fixed(value, 2); }
	public static String formatWholeAmount(double value) { return fixed(value, 0); }
	public static String formatWholeNumber(double value) { return grouped(value, 0); }
	public static String formatRoundedAmount(double value, int places) { return fixed(value, places); }
	public static String toAmountString(double value) { return fixed(value, 2); }
	public static String toAmountString(Double value) { return fixed(value == null ? 0 : value, 2); }
	public static String toAmountText(double value) { return fixed(value, 2); }
	public static String toAmountText(int value) { return fixed(value, 2); }
	public static String doubleToString(double value) { return fixed(value, 2); }

	/** A negative amount shows as "-1.00" and is never printed with a plus sign. */
	public static String formatNegativeAmount(double value) { return value == 0 ? fixed(0, 2) : "-" + fixed(Math.abs(value), 2); }

	/** An amount with its sign: "+1.00", "-1.00", "0.00". */
	public static String formatSignedAmount(double value) { return value > 0 ? "+" + fixed(value, 2) : fixed(value, 2); }

	/** A discount as a negative amount ("-5.00"), or "0.00"; in brackets when bracketed is true. */
	public static String formatDiscount(double value, boolean bracketed) {
		String text = fixed(Math.abs(value), 2);
		if (value == 0) {
			return text;
		}
		return bracketed ? "(" + text + ")" : "-" + text;
	}

	public static String formatNumber(double value) { return fixed(value, 2); }
	public static String formatNumber(int value) { return String.valueOf(value); }
	public static String formatNumber(double value, int places) { return fixed(value, places); }
	public static String formatDecimal(double value) { return fixed(value, 2); }
	public static String formatDecimal(double value, int places) { return fixed(value, places); }
	public static String formatDecimal(int places, double value) { return fixed(value, places); }
	public static String formatDecimal(int value, int places) { return fixed(value, places); }
	public static String formatDecimals(double value, int places) { return fixed(value, places); }
	public static String formatDecimals(int places, double value) { return fixed(value, places); }
	public static String formatDecimals(int value, int places) { return fixed(value, places); }
	public static String formatQuantity(double value, int places) { return fixed(value, places); }
	public static String formatPercent(double value) { return fixed(value, 2); }
	public static String formatPercent(double value, int places) { return fixed(value, places); }
	public static String formatPercentValue(double value, int places) { return fixed(value, places); }
	public static String formatPercentage(double value) { return fixed(value, 2); }
	public static String formatVolume(double value) { return fixed(value, 3); }
	public static String formatCoordinate(double value, int places) { return fixed(value, Math.min(places, 15)); }

	/** value in the currency's minor decimals (as text, two decimals when places is 0 or less). */
	public static String convertAmount(int places, double value) { return fixed(value, places > 0 ? places : 2); }

	/** A quantity without trailing zeros: 2.0 gives "2", 2.5 gives "2.5". */
	public static String toPlainString(double value) {
		return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
	}

	public static String toDisplayString(double value) { return toPlainString(value); }
	/** A quantity text as shown: a number without trailing zeros, a text of unit parts ("2/5") as it is. */
	public static String toDisplayString(String value) { return value != null && value.contains("/") ? value : toPlainString(toDouble(value)); }

	private static String numberText(String text) {
		if (text == null) {
			return "";
		}
		return text.trim().replace(",", "");
	}

	/** The number in text ("1,234.50" reads 1234.5), 0 when there is none. */
	public static double toDouble(String text) {
		try {
			String t = numberText(text);
			return t.length() == 0 ? 0 : Double.parseDouble(t);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int toInt(String text) { return (int) toDouble(text); }
	public static float toFloat(String text) { return (float) toDouble(text); }
	public static double parseAmount(String text) { return toDouble(text); }
	public static double parseDouble(String text) { return toDouble(text); }
	public static double parseNumber(String text) { return toDouble(text); }
	public static double parseQuantity(String text) { return toDouble(text); }
	public static double parseValue(String text) { return toDouble(text); }
	public static double parseCoordinate(String text) { return toDouble(text); }
	public static float parseFloat(String text) { return (float) toDouble(text); }
	public static int parseInt(String text) { return toInt(text); }
	public static int parseIntSafe(String text) { return toInt(text); }
	public static int parseCount(String text) { return toInt(text); }
	public static int parseDocNumber(String text) { return toInt(text); }
	public static int parseFilterId(String text) { return toInt(text); }
	public static int findCategoryId(String text) { return toInt(text); }

	/** Amount text without grouping and blanks; "" for null. */
	public static String cleanAmount(String text) { return numberText(text); }

	/** The flag position a norm title stands for: its number less one ("Norm 3" gives 2), 0 if none. */
	public static int getCodeIndex(String title) {
		String digits = title == null ? "" : title.replaceAll("[^0-9]", "");
		return digits.length() == 0 ? 0 : Math.max(0, Integer.parseInt(digits) - 1);
	}

	// ---------------------------------------------------------------- dates

	private static final String[] DATE_INPUTS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy", "MM/dd/yyyy"};

	/** Reads a date in the database (yyyy-MM-dd[ HH:mm:ss]) or display (dd/MM/yyyy) forms; null if none fits. */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		String t = text.trim();
		for (String pattern : DATE_INPUTS) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
				f.setLenient(false);
				Date d = f.parse(t);
				if (d != null) {
					return d;
				}
			} catch (ParseException ignored) {
				// try the next form
			}
		}
		return null;
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** Now in the given pattern, e.g. "dd/MM/yyyy". */
	public static String getCurrentDate(String pattern) { return format(new Date(), pattern); }
	public static String getCurrentDateTime(String pattern) { return format(new Date(), pattern); }
	public static String currentDate(String pattern) { return format(new Date(), pattern); }
	public static String currentDateTime(String pattern) { return format(new Date(), pattern); }
	public static String formatNow(String pattern) { return format(new Date(), pattern); }
	public static String formatNowIso(String pattern) { return format(new Date(), pattern); }
	public static String formatCurrentDate(String pattern) { return format(new Date(), pattern); }
	public static String formatDate(String pattern) { return format(new Date(), pattern); }
	public static String getDateFormat(String pattern) { return format(new Date(), pattern); }
	public static String getDateTime(String pattern) { return format(new Date(), pattern); }
	public static String getFormattedDate(String pattern) { return format(new Date(), pattern); }
	public static String getFormattedDateTime(String pattern) { return format(new Date(), pattern); }
	public static String formatTimestamp(String pattern) { return format(new Date(), pattern); }
	public static String formatDateLocal(String pattern) { return format(new Date(), pattern); }

	/** Now in the given pattern, in UTC. */
	public static String formatDateUtc(String pattern) {
		return formatTimestamp(pattern, System.currentTimeMillis(), true);
	}

	/** Dates of the day are taken in the device's zone. */
	public static boolean isUtcEnabled() {
		return false;
	}

	/** The instant millis in the pattern, in UTC when utc is true. */
	public static String formatTimestamp(String pattern, long millis, boolean utc) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		if (utc) {
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return f.format(new Date(millis));
	}

	/** date (any form parseDate reads) in the given format; the text unchanged when it is not a date. */
	public static String formatDate(String date, SimpleDateFormat outFormat) {
		return formatDate(date, outFormat, false);
	}

	/** As formatDate(date, outFormat); with withTime the time (HH:mm) follows the date. */
	public static String formatDate(String date, SimpleDateFormat outFormat, boolean withTime) {
		Date d = parseDate(date);
		if (d == null) {
			return date == null ? "" : date;
		}
		return outFormat.format(d) + (withTime ? " " + format(d, "HH:mm") : "");
	}

	/** date in a display form: code 1 dd/MM/yyyy, 2 dd-MMM-yyyy, otherwise yyyy-MM-dd. */
	public static String formatDate(String date, int code) {
		String pattern = code == 1 ? "dd/MM/yyyy" : code == 2 ? "dd-MMM-yyyy" : "yyyy-MM-dd";
		return formatDate(date, new SimpleDateFormat(pattern, Locale.US));
	}

	public static String formatDate(String date, String pattern) { return formatDate(date, new SimpleDateFormat(pattern, Locale.US)); }
	public static String formatDate(String date, String pattern, boolean withTime) { return formatDate(date, new SimpleDateFormat(pattern, Locale.US), withTime); }
	public static String formatDisplayDate(Date date) { return format(date, "dd/MM/yyyy"); }
	public static String formatDisplayDate(String date, SimpleDateFormat outFormat) { return formatDate(date, outFormat); }
	public static String formatIsoDate(Date date, SimpleDateFormat outFormat) { return outFormat.format(date); }

	/** date from the from pattern to the to pattern; the text unchanged when it does not fit from. */
	public static String convertDate(String date, String from, String to) {
		try {
			return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date.trim()));
		} catch (Exception e) {
			return date;
		}
	}

	public static String convertDateFormat(String date, String from, String to) { return convertDate(date, from, to); }

	/** A Calendar at the date given in yyyy-MM-dd (or another form parseDate reads); today when unreadable. */
	public static Calendar parseCalendar(String date) {
		Calendar cal = Calendar.getInstance();
		Date d = parseDate(date);
		if (d != null) {
			cal.setTime(d);
		}
		return cal;
	}

	private static long dayNumber(Calendar cal) {
		Calendar c = (Calendar) cal.clone();
		long offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		return Math.floorDiv(c.getTimeInMillis() + offset, 86400000L);
	}

	/** Whole days from b to a (a minus b): a day after b gives 1. */
	public static long daysBetween(Calendar a, Calendar b) {
		return dayNumber(a) - dayNumber(b);
	}

	public static long daysBetween(String a, String b) {
		return daysBetween(parseCalendar(a), parseCalendar(b));
	}

	public static long getDaysBetween(String a, String b) { return daysBetween(a, b); }

	/** Days from date to today (positive for a past date). */
	public static long daysSince(String date) { return daysBetween(Calendar.getInstance(), parseCalendar(date)); }
	public static long daysFromToday(String date) { return daysSince(date); }
	public static long getDaysFromToday(String date) { return daysSince(date); }
	public static long getDaysDifference(String date) { return daysSince(date); }
	public static long parseDaysValue(String date) { return daysSince(date); }

	/** Hours (with fraction) from the first to the second date-time, both dd/MM/yyyy HH:mm:ss; 0 if unreadable. */
	public static double getTimeDifference(String from, String to) {
		Date a = parseDate(from);
		Date b = parseDate(to);
		if (a == null || b == null) {
			return 0;
		}
		return (b.getTime() - a.getTime()) / 3600000.0;
	}

	public static double parseDateValue(String from, String to) { return getTimeDifference(from, to); }

	/** A number of hours as text, e.g. 5.25. */
	public static String formatDateTime(double hours) { return String.valueOf(hours); }

	/** The time of a date-time: hh:mm a when twelveHour, else HH:mm. */
	public static String getTimePart(String dateTime, boolean twelveHour) {
		Date d = parseDate(dateTime);
		if (d == null) {
			return "";
		}
		return format(d, twelveHour ? "hh:mm a" : "HH:mm");
	}

	public static String formatDateTime(String dateTime, boolean twelveHour) { return getTimePart(dateTime, twelveHour); }

	/** A wait in milliseconds as minutes and seconds, e.g. " 2 min 5 sec". */
	public static String durationText(long millis) {
		long seconds = Math.max(0, millis / 1000);
		return " " + (seconds / 60) + " min " + (seconds % 60) + " sec";
	}

	/** Birthdays (yyyy-MM-dd, several separated by ',') as dd/MM entries, to look today's dd/MM up in. */
	public static String formatBirthdays(String birthdays) {
		if (birthdays == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String part : birthdays.split(",")) {
			Date d = parseDate(part);
			if (d != null) {
				sb.append(format(d, "dd/MM")).append(',');
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- fixed-width text

	public static String repeat(String text, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(text);
		}
		return sb.toString();
	}

	public static String repeatString(String text, int count) { return repeat(text, count); }
	public static String repeatText(String text, int count) { return repeat(text, count); }

	public static String spaces(int count) { return repeat(" ", count); }
	public static String addSpaces(int count) { return spaces(count); }
	public static String blankSpaces(int count) { return spaces(count); }
	public static String blanks(int count) { return spaces(count); }
	public static String columnGap(int count) { return spaces(count); }
	public static String columnSpacing(int count) { return spaces(count); }
	public static String fillSpaces(int count) { return spaces(count); }
	public static String gap(int count) { return spaces(count); }
	public static String headerGap(int count) { return spaces(count); }
	public static String labelSpacing(int count) { return spaces(count); }
	public static String padSpaces(int count) { return spaces(count); }
	public static String separator(int count) { return spaces(count); }
	public static String dashes(int count) { return repeat("-", count); }
	public static String tabs(int count) { return repeat("\t", count); }

	/**
	 * text fitted to width columns: 'R' pads on the right (text on the left), 'L' pads on the left (text on the
	 * right), 'C' centres. Longer text is cut to width.
	 */
	public static String pad(String text, int width, char side) {
		String t = text == null ? "" : text;
		if (width <= 0) {
			return "";
		}
		if (t.length() >= width) {
			return t.substring(0, width);
		}
		int fill = width - t.length();
		if (side == 'L' || side == 'l') {
			return spaces(fill) + t;
		}
		if (side == 'C' || side == 'c') {
			return spaces(fill / 2) + t + spaces(fill - fill / 2);
		}
		return t + spaces(fill);
	}

	public static String padText(String text, int width, char side) { return pad(text, width, side); }
	public static String padString(String text, int width, char side) { return pad(text, width, side); }
	public static String padColumn(String text, int width, char side) { return pad(text, width, side); }
	public static String alignText(String text, int width, char side) { return pad(text, width, side); }
	public static String fitText(String text, int width, char side) { return pad(text, width, side); }
	public static String fitText(String text, int width) { return pad(text, width, 'R'); }
	public static String fitToWidth(String text, int width) { return pad(text, width, 'R'); }

	/** text cut to at most length characters ("" for null). */
	public static String truncate(String text, int length) {
		String t = text == null ? "" : text;
		return t.length() > length ? t.substring(0, length) : t;
	}

	public static String limitLength(String text, int length) { return truncate(text, length); }

	public static int textLength(String text) {
		return text == null ? 0 : text.length();
	}

	/** text broken into lines of at most width characters, at spaces where possible, joined by "\n". */
	public static String wrapText(String text, int width) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (String paragraph : text.split("\n", -1)) {
			String rest = paragraph;
			while (rest.length() > width && width > 0) {
				int cut = rest.lastIndexOf(' ', width);
				if (cut <= 0) {
					cut = width;
				}
				out.append(rest, 0, cut).append('\n');
				rest = rest.substring(cut).trim();
			}
			out.append(rest).append('\n');
		}
		return out.substring(0, out.length() - 1);
	}

	public static String wrap(String text, int width) { return wrapText(text, width); }

	/** Every line of text after the first indented by indent spaces. */
	public static String indentLines(String text, int indent) {
		if (text == null) {
			return "";
		}
		return text.replace("\n", "\n" + spaces(indent));
	}

	/** text split at each occurrence of delimiter (taken literally). */
	public static String[] split(String text, String delimiter) {
		if (text == null) {
			return new String[0];
		}
		List<String> parts = new ArrayList<>();
		int start = 0;
		int at;
		while ((at = text.indexOf(delimiter, start)) >= 0) {
			parts.add(text.substring(start, at));
			start = at + delimiter.length();
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[0]);
	}

	/** text wrapped at width into exactly count lines (missing lines are "", extra text is dropped). */
	public static String[] splitIntoLines(String text, int width, int count) {
		String[] wrapped = wrapText(text, width).split("\n");
		String[] lines = new String[count];
		for (int i = 0; i < count; i++) {
			lines[i] = i < wrapped.length ? wrapped[i] : "";
		}
		return lines;
	}

	public static String trimLine(String text) {
		return text == null ? "" : text.trim();
	}

	// ---------------------------------------------------------------- text cleaning and SQL values

	/** text trimmed, "" for null. */
	public static String nullToEmpty(String text) { return text == null ? "" : text; }
	public static String cleanText(String text) { return text == null ? "" : text.trim(); }
	public static String normalizeText(String text) { return text == null ? "" : text.trim(); }
	public static String safeText(String text) { return text == null || text.equals("null") ? "" : text; }
	public static String formatText(String text) { return text == null ? "" : text.trim(); }
	public static String formatName(String text) { return text == null ? "" : text.trim(); }
	public static String formatString(String text) { return text == null ? "" : text.trim(); }
	public static String formatPhone(String text) { return safeText(text).trim(); }
	public static String formatRegNumber(String text) { return safeText(text).trim(); }
	public static String formatTaxId(String text) { return safeText(text).trim(); }
	public static String formatTaxNumber(String text) { return safeText(text).trim(); }
	public static String formatTin(String text) { return safeText(text).trim(); }
	public static String normalizeCode(String text) { return text == null ? "" : text.trim(); }
	/** An item number as a map key. */
	public static Integer toKey(String text) { return toInt(text); }

	/** Free text for a document field: trimmed, without single quotes (it goes into SQL text). */
	public static String sanitizeText(String text) { return text == null ? "" : text.replace("'", "").trim(); }
	public static String sanitize(String text) { return sanitizeText(text); }

	/** A SQL string literal: 'text' with quotes doubled; NULL for null. */
	public static String quote(String text) {
		return text == null ? "NULL" : "'" + text.replace("'", "''") + "'";
	}

	public static String quoteValue(String text) { return quote(text); }
	public static String toQueryValue(String text) { return quote(text); }
	public static String toSqlString(String text) { return quote(text); }
	public static String toSqlValue(String text) { return quote(text); }
	public static String formatCode(String text) { return quote(text); }

	/** A product price column for SQL: the name qualified with the product alias P unless it is qualified. */
	public static String toSqlField(String column) {
		if (column == null || column.length() == 0) {
			return "P.DefaultDebitPrice";
		}
		return column.contains(".") ? column : "P." + column;
	}

	public static String priceColumn(String column) { return toSqlField(column); }
	public static String qualifyColumn(String column) { return toSqlField(column); }

	/** A promotion's condition type as the indicator stored with promotion lines (quoted, upper case). */
	public static String toPromoIndicator(String conditionType) {
		return quote(conditionType == null ? "" : conditionType.trim().toUpperCase(Locale.US));
	}

	/** True for a barcode of 8 to 14 digits. */
	public static boolean isValidBarcode(String code) {
		return code != null && code.trim().matches("[0-9]{8,14}");
	}

	// ---------------------------------------------------------------- sync replies and codes

	/** Text of a sync or screen error code (the codes XnappSync and the order screens pass); "" for 0 and 1 (no error). */
	public static String errorMessage(int code) {
		switch (code) {
			case 0:
			case 1:
				return "";
			case -1:
				return "The sync server could not be reached.";
			case -2:
				return "The downloaded data could not be saved.";
			case 28:
				return "The downloaded data is not valid.";
			case 29:
				return "The downloaded file size does not match the server's.";
			case 30:
				return "The load sheet is not ready on the server.";
			default:
				return "Sync failed (code " + code + ").";
		}
	}

	public static String getErrorMessage(int code) { return errorMessage(code); }
	public static String getMessageText(int code) { return errorMessage(code); }
	public static String errorText(int code) { return "[" + code + "] " + errorMessage(code); }

	/** True for a reply that shows no answer came: empty, "-1" (not reached) or "-2" (not saved). */
	public static boolean isErrorResponse(String reply) {
		return reply == null || reply.trim().length() == 0 || reply.trim().equals("-1") || reply.trim().equals("-2");
	}

	/**
	 * "" for a usable service reply, otherwise the error to show: no reply, "-1" / "-2", a reply starting with
	 * "Error", or a JSON object holding a non-empty "ErrorMessage".
	 */
	public static String serverErrorText(String reply) {
		if (reply == null || reply.trim().length() == 0) {
			return "No reply from the sync server.";
		}
		String r = reply.trim();
		if (r.equals("-1") || r.equals("-2")) {
			return errorMessage(Integer.parseInt(r));
		}
		if (r.regionMatches(true, 0, "Error", 0, 5)) {
			return r;
		}
		if (r.startsWith("{")) {
			try {
				return new org.json.JSONObject(r).optString("ErrorMessage", "");
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	/** A reply and what serverErrorText makes of it, for the log. */
	public static String describeError(String reply) {
		String error = serverErrorText(reply);
		return "[" + reply + "] " + (error.equals("") ? "OK" : error);
	}

	/**
	 * "" unless a transaction status reply is an error: a number other than 0 (in progress) and 1 (done), or
	 * a text starting with "Error".
	 */
	public static String statusErrorText(String reply) {
		if (reply == null) {
			return "";
		}
		String r = reply.trim();
		if (r.matches("-?\\d+")) {
			int code = Integer.parseInt(r);
			return code == 0 || code == 1 ? "" : errorMessage(code);
		}
		return r.regionMatches(true, 0, "Error", 0, 5) ? r : "";
	}

	/** Name of a sync type for the log. */
	public static String syncTypeName(int syncType) {
		switch (syncType) {
			case 1:
				return "EndOfDay Upload";
			case 2:
				return "MidDay Upload";
			case 3:
				return "StartOfDay Download";
			case 6:
				return "LoadSheet Download";
			case 9:
				return "RealTime Sync";
			default:
				return "SyncType " + syncType;
		}
	}

	/** Name of an end-of-day state for the log. */
	public static String eodStateName(byte state) {
		return "EodState" + state;
	}

	// ---------------------------------------------------------------- promotion quotas

	private static double number(Object value) {
		return value == null ? 0 : toDouble(String.valueOf(value));
	}

	/**
	 * Caps a promotion discount at what is left of its plan's quota (quota minus used; no cap when quota is 0).
	 * The order screens collect the notices: the application's promotionNotice gets this promotion's notice
	 * (appended by the caller to promotionNotices), quotaNotice a one-time quota notice (appended to quotaNotices).
	 */
	private static double limitToQuota(Context context, double discount, Object planNumber, double quota, double used) {
		String notice = "";
		String oneTimeNotice = "";
		double result = discount;
		if (quota > 0) {
			double remaining = Math.max(0, quota - used);
			if (discount > remaining) {
				result = remaining;
				notice = "Promotion " + planNumber + ": discount limited to the remaining quota " + formatAmount(remaining) + ".\n";
				oneTimeNotice = remaining == 0 ? "Promotion quota used up.\n" : "";
			}
		}
		Context app = context == null ? null : context.getApplicationContext();
		if (app instanceof com.evdenor.xnapppresales.common.XnappPreSalesMain) {
			((com.evdenor.xnapppresales.common.XnappPreSalesMain) app).promotionNotice = notice;
			((com.evdenor.xnapppresales.common.XnappPreSalesMain) app).quotaNotice = oneTimeNotice;
		}
		return result;
	}

	/** A plan's discount capped by its quota value (quotaValue) less the promotion amount already given. */
	public static double applyPromotion(Context context, int level, int direction, Object quotaValue, double discount, Object planNumber,
										Object baseValue, Object typeCode, Object quotaCode, String text1, Object reasonCode, int flag1,
										String text2, int flag2, Object promoAmount, Object promoQty) {
		return limitToQuota(context, discount, planNumber, number(quotaValue), number(promoAmount));
	}

	/** A line's discount capped by its plan quota (maxLevel) less what the quota already took (baseLevel). */
	public static double applyPromotionQuota(Context context, int lineType, int direction, Object quotaLevel, double discount, Object planNumber,
											 Object quotaType, Object typeCode, Object quotaCode, String text1, Object reasonCode, Object applyType,
											 String text2, int flag, Object maxLevel, Object baseLevel) {
		return limitToQuota(context, discount, planNumber, number(maxLevel), number(baseLevel));
	}

	// ---------------------------------------------------------------- visits

	private static boolean visitExists(int visitKey) {
		DatabaseHelper db = DatabaseHelper.getInstance();
		if (db == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM RtVisit WHERE VisitKey = ? AND COALESCE(TransmitIndicator, 0) = 0", new String[]{String.valueOf(visitKey)});
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			ErrorLogger.logError("visitExists", e, AppUtils.class.getSimpleName());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** True when the visit key is in RtVisit and not yet sent (the visit is resumed, not inserted); a sent visit is closed. */
	public static Boolean isExistingVisit(int visitKey) { return visitExists(visitKey); }
	public static Boolean isVisitLocked(int visitKey) { return visitExists(visitKey); }
}
