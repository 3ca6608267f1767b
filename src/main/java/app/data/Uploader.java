package app.data;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.ErrorLogger;

/**
 * Sends GPS lines (CSV text) to the tracking upload URL: each send POSTs the line as the body on a
 * background thread, so a location callback never waits for the network.
 */
public class Uploader {

	public static final int TIMEOUT_MS = 30000;

	public Context context;

	public Uploader(Context context) {
		this.context = context;
	}

	public void send(final String line, final String url) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(line, url.trim());
			}
		}).start();
	}

	/** POSTs line to url; true when the server answers 200. */
	public static boolean post(String line, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(line.getBytes("UTF-8"));
			}
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			ErrorLogger.logError("Uploader send " + url, e, Uploader.class.getSimpleName());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
