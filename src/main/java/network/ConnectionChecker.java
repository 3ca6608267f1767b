package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that the device is online and that the sync web service at a URL answers. Each check returns the
 * text of R.string.LblText_InternetPassed on success (callers compare with it), otherwise
 * R.string.LblText_WebserviceFailed.
 */
public class ConnectionChecker {

	public static final int TIMEOUT_MS = 15000;

	/** True when the device has a connected network. */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Online and a GET of url answers with an HTTP status below 500 (the service is up; the service URL
	 * itself may answer 404 or 405 to a plain GET).
	 */
	public static String checkWebService(String url, Context context) {
		if (url == null || url.trim().length() == 0 || !isOnline(context)) {
			return context.getString(R.string.LblText_WebserviceFailed);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code > 0 && code < 500) {
				return context.getString(R.string.LblText_InternetPassed);
			}
		} catch (Exception e) {
			ErrorLogger.logError("checkWebService " + url, e, ConnectionChecker.class.getSimpleName());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return context.getString(R.string.LblText_WebserviceFailed);
	}

	public static String check(String url, Context context) {
		return checkWebService(url, context);
	}

	public static String checkConnection(String url, Context context) {
		return checkWebService(url, context);
	}

	public static String checkInternet(String url, Context context) {
		return checkWebService(url, context);
	}
}
