package tasks;

import android.content.Context;

import app.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import requests.DownloadRequest;

/**
 * Builds (does not start) the thread that fetches the GPS tracking download: the file at
 * remotePath on server:port is saved into localPath (a folder of the app's files dir when relative).
 * Nothing is fetched when no server is set.
 */
public class DownloadLauncher {

	public static final int TIMEOUT_MS = 30000;

	public static Thread launch(final DownloadRequest request, final Context context) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				download(request, context);
			}
		});
		thread.setDaemon(true);
		return thread;
	}

	/** Returns the saved file, or null when nothing was downloaded. */
	public static File download(DownloadRequest request, Context context) {
		if (request == null || request.server == null || request.server.isEmpty() || request.remotePath == null || request.remotePath.isEmpty()) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			String base = request.server.startsWith("http") ? request.server : "http://" + request.server;
			String url = base + (request.port > 0 ? ":" + request.port : "") + (request.remotePath.startsWith("/") ? "" : "/") + request.remotePath;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (request.user != null && !request.user.isEmpty()) {
				String auth = request.user + ":" + (request.password == null ? "" : request.password);
				connection.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString(auth.getBytes("UTF-8"), android.util.Base64.NO_WRAP));
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String local = request.localPath == null ? "" : request.localPath;
			File dir = local.startsWith("/") ? new File(local) : new File(context.getFilesDir(), local);
			dir.mkdirs();
			File file = new File(dir, new File(request.remotePath).getName());
			InputStream in = connection.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} catch (Exception e) {
				file.delete();
				throw e;
			} finally {
				in.close();
			}
			return file;
		} catch (Exception e) {
			ErrorLogger.logError("DownloadLauncher download", e, DownloadLauncher.class.getSimpleName());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
