package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's log: one line per entry to AppConstants.baseDir + "/Logs/XnappLogs_ddMMyyyy.txt"
 * (the files LogUploader collects) and to logcat. Errors carry the method, the class and the stack trace.
 */
public class ErrorLogger {

	public static final String LOG_DIR = "Logs";

	/**
	 * Sets the storage paths (the app's files dir when MainMenu has not set basePath yet) and makes the Logs dir.
	 */
	public static void init(Context context) {
		if (AppConstants.basePath == null) {
			AppConstants.basePath = context.getFilesDir().getAbsolutePath();
		}
		AppConstants.setPaths(AppConstants.basePath);
		new File(AppConstants.baseDir, LOG_DIR).mkdirs();
	}

	public static File getLogFile() {
		String base = AppConstants.baseDir != null ? AppConstants.baseDir : AppConstants.basePath;
		if (base == null) {
			return null;
		}
		File dir = new File(base, LOG_DIR);
		dir.mkdirs();
		return new File(dir, "XnappLogs_" + new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date()) + ".txt");
	}

	private static synchronized void write(String level, String tag, String className, String text) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
				+ " | " + level + " | " + tag + " | " + className + " | " + text;
		try {
			if (level.equals("E")) {
				Log.e(className == null ? "Xnapp" : className, text);
			} else {
				Log.i(className == null ? "Xnapp" : className, text);
			}
		} catch (RuntimeException ignored) {
			// logcat is absent in plain JVM runs
		}
		File file = getLogFile();
		if (file == null) {
			return;
		}
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(line + "\n");
		} catch (Exception ignored) {
			// a log write never breaks the caller
		}
	}

	private static String stackTrace(Throwable ex) {
		if (ex == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** Logs an exception caught in methodName of className. */
	public static void logError(String methodName, Throwable ex, String className) {
		write("E", "ERR", className, methodName + " : " + stackTrace(ex));
	}

	public static void logError(String message, String className) {
		write("E", "ERR", className, message);
	}

	public static void e(String methodName, Throwable ex, String className) {
		logError(methodName, ex, className);
	}

	public static void error(String methodName, Throwable ex, String className) {
		logError(methodName, ex, className);
	}

	public static void log(String methodName, Throwable ex, String className) {
		logError(methodName, ex, className);
	}

	public static void logException(String methodName, Throwable ex, String className) {
		logError(methodName, ex, className);
	}

	/** Logs an event message of className at the given level under tag (such as "NAV"). */
	public static void logInfo(String message, String className, int level, String tag) {
		write("I" + level, tag, className, message);
	}

	public static void logInfo(String message, String className) {
		write("I", "INFO", className, message);
	}

	public static void i(String message, String className, int level, String tag) {
		logInfo(message, className, level, tag);
	}

	public static void info(String message, String className, int level, String tag) {
		logInfo(message, className, level, tag);
	}

	public static void log(String message, String className, int level, String tag) {
		logInfo(message, className, level, tag);
	}

	public static void logEvent(String message, String className, int level, String tag) {
		logInfo(message, className, level, tag);
	}

	public static void logTagged(String message, String className, int level, String tag) {
		logInfo(message, className, level, tag);
	}

	public static void logTrace(String message, String className, int level, String tag) {
		logInfo(message, className, level, tag);
	}

	public static void logInfo(String message, String className, int level) {
		write("I" + level, "INFO", className, message);
	}

	public static void logEvent(String message, String className, int level) {
		logInfo(message, className, level);
	}

	public static void logTrace(String message, String className, int level) {
		logInfo(message, className, level);
	}

	public static void log(String message, String className, int level) {
		logInfo(message, className, level);
	}

	public static void logEvent(String message) {
		write("I", "INFO", null, message);
	}

	public static void logMessage(String message, String className, int level, String tag) {
		logInfo(message, className, level, tag);
	}

	public static void logLevel(String message, String className, int level) {
		write("I" + level, "INFO", className, message);
	}

	public static void logMethod(String methodName, String className, int level) {
		write("I" + level, "INFO", className, methodName);
	}

	public static void trace(String methodName, String className) {
		write("T", "TRACE", className, methodName);
	}

	public static void logMessage(String message) {
		write("I", "INFO", null, message);
	}

	public static void logMessage(String message, String className) {
		write("I", "INFO", className, message);
	}

	public static void logDebug(String message) {
		write("D", "DEBUG", null, message);
	}

	public static void logDebug(String message, String className) {
		write("D", "DEBUG", className, message);
	}

	public static void logWarning(String message, String className) {
		write("W", "WARN", className, message);
	}

	/**
	 * Copies fileName from dir into destDir and returns the copy's name (the same name), or "" when the copy fails.
	 */
	public static String copyFile(String dir, String fileName, String destDir) {
		try {
			new File(destDir).mkdirs();
			try (InputStream in = new FileInputStream(new File(dir, fileName));
				 OutputStream out = new FileOutputStream(new File(destDir, fileName))) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
			return fileName;
		} catch (Exception ex) {
			logError("copyFile", ex, ErrorLogger.class.getSimpleName());
			return "";
		}
	}
}
