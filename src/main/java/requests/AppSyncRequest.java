package requests;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.util.AppConfig;
import app.util.ErrorLogger;

/**
 * Registers the device's app session (sessionKey, e.g. "DEV_R01", with the chat session id) at the app
 * server http://server:port/path: execute() POSTs the form-encoded details and keeps the reply in result
 * ("-1" when the server cannot be reached).
 */
public class AppSyncRequest {

	public static final int TIMEOUT_MS = 30000;

	public String server;
	public int port;
	public String path;
	public Object sessionId;
	public String user;
	public String password;
	public Object database;
	public String sessionKey;
	public Context context;
	public String result = "";

	public AppSyncRequest(String server, int port, String path, Object sessionId, String user, String password,
						  Object database, String sessionKey, Context context) {
		this.server = server;
		this.port = port;
		this.path = path == null ? "" : path;
		this.sessionId = sessionId;
		this.user = user;
		this.password = password;
		this.database = database;
		this.sessionKey = sessionKey;
		this.context = context;
	}

	private static String pair(String key, Object value) throws java.io.UnsupportedEncodingException {
		return key + "=" + URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
	}

	public String execute() {
		HttpURLConnection conn = null;
		try {
			String url = "http://" + server + (port > 0 ? ":" + port : "") + (path.startsWith("/") ? "" : "/") + path;
			String body = pair("sessionKey", sessionKey) + "&" + pair("sessionId", sessionId) + "&" + pair("user", user)
					+ "&" + pair("password", password) + "&" + pair("database", database) + "&" + pair("deviceId", AppConfig.deviceId);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result = "Error: HTTP " + conn.getResponseCode();
				return result;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					reply.write(buf, 0, n);
				}
			}
			result = reply.toString("UTF-8").trim();
		} catch (Exception e) {
			ErrorLogger.logError("AppSyncRequest.execute", e, AppSyncRequest.class.getSimpleName());
			result = "-1";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
