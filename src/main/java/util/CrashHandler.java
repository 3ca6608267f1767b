package util;

import app.util.ErrorLogger;

/**
 * Default handler for uncaught exceptions: writes the exception to the app log, then hands it to
 * the handler that was in place before (which ends the process as usual).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A second start of the app installs a new handler: keep the original one only
		if (previousHandler instanceof CrashHandler) {
			previousHandler = ((CrashHandler) previousHandler).previousHandler;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			ErrorLogger.logError("Uncaught exception in thread " + thread.getName(), ex, CrashHandler.class.getSimpleName());
		} catch (Throwable ignored) {
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
