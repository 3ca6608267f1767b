// Stands in for the app's back-end servers, which cannot be had here: the sync web service (the WEBSERVICEURL
// calls of app.sync.LogSender, network.ConnectionChecker, AppUtils.downloadZip/downloadFile, the SOAP calls of
// webservice.SoapService / tasks.WebServiceClient), the licence server (AuthenticateDeviceLicenseKey: always
// refused), the S3 bucket (PUT object over HTTPS, reached through the AWS SDK's regions-file setting), the GPS upload URL,
// the app session server (requests.AppSyncRequest), the chat message server and the file host of chat attachments
// and media.
// A small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1; it serves the database DbBuilder builds from
// stubs/backend/db and keeps every upload on disk under its folder so a run can read it back.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SyncServer {

	public static final String SERVICE_PATH = "/XnappSyncService/XnappSyncService.asmx";
	/** The licence server's reply: the refusal AppUtils.serverErrorText reads from ErrorMessage. */
	public static final String LICENCE_REFUSAL =
			"{\"LicenseKeyDetails\":[],\"ErrorMessage\":\"Licence refused: no licence key is registered for this device.\"}";
	/** Tables sent by a real-time download (RealTimeSync.json), when the database has them, with their key columns. */
	public static final String[][] REAL_TIME_TABLES = {{"RtRoutePromotionQuota", "PromotionQuotaCode"},
			{"RtCustomerPromotionQuota", "CustomerID", "PromotionPlanNumber"}};

	public final File folder;
	public final File filesDir;
	public final File uploadsDir;
	public final File s3Dir;
	/** Every call received, as "METHOD path name=value&..." (form or query parameters). */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, String> transactions = Collections.synchronizedMap(new HashMap<>());
	private final Map<String, String> deviceTimeKeys = Collections.synchronizedMap(new HashMap<>());
	private HttpServer server;
	/** The S3 endpoint: the AWS SDK drops the scheme of the regions file's Hostname and speaks HTTPS. */
	private HttpsServer s3Server;
	private static SSLContext sslContext;
	private int counter = 0;

	/** A server keeping its files under folder: files/ (served at /files/, S3 objects in files/s3/), uploads/. */
	public SyncServer(File folder) {
		this.folder = folder;
		filesDir = new File(folder, "files");
		uploadsDir = new File(folder, "uploads");
		s3Dir = new File(filesDir, "s3");
		filesDir.mkdirs();
		uploadsDir.mkdirs();
		s3Dir.mkdirs();
	}

	/** Starts on 127.0.0.1 at port (0: any free port). */
	public SyncServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		s3Server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		s3Server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		s3Server.createContext("/", this::handle);
		s3Server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		s3Server.start();
		return this;
	}

	/** TLS of the S3 endpoint: a self-signed certificate for 127.0.0.1, made once with the JDK's keytool. */
	public static synchronized SSLContext sslContext() throws IOException {
		if (sslContext == null) {
			char[] password = "syncserver".toCharArray();
			File store = File.createTempFile("syncserver", ".p12");
			try {
				store.delete();
				Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
						"-genkeypair", "-alias", "s3", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
						"-validity", "7", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password))
						.redirectErrorStream(true).start();
				String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool: " + output);
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, password);
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, password);
				TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagers.init(keys);
				// the default provider (Conscrypt under Robolectric): beside Conscrypt the JDK's own TLS fails to start
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
				sslContext = context;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			} finally {
				store.delete();
			}
		}
		return sslContext;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (s3Server != null) {
			s3Server.stop(0);
			s3Server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:port */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** 127.0.0.1:port of the S3 endpoint (HTTPS), the form of the regions file's Hostname. */
	public String getS3Host() {
		return "127.0.0.1:" + s3Server.getAddress().getPort();
	}

	/** The sync service URL the app keeps as WEBSERVICEURL. */
	public String getServiceUrl() {
		return getBaseUrl() + SERVICE_PATH;
	}

	/** The uploads received, oldest first (files named n_Method_name). */
	public List<File> getUploads() {
		File[] files = uploadsDir.listFiles();
		List<File> list = new ArrayList<>();
		if (files != null) {
			Collections.addAll(list, files);
		}
		list.sort((a, b) -> Integer.compare(number(a.getName()), number(b.getName())));
		return list;
	}

	private static int number(String name) {
		try {
			return Integer.parseInt(name.substring(0, name.indexOf('_')));
		} catch (Exception e) {
			return 0;
		}
	}

	private synchronized int next() {
		return ++counter;
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
			if (path.startsWith(SERVICE_PATH)) {
				String name = path.length() > SERVICE_PATH.length() + 1 ? path.substring(SERVICE_PATH.length() + 1) : "";
				if (method.equals("GET")) {
					reply(ex, 200, "XnappSyncService");
				} else if (name.isEmpty()) {
					soap(ex, new String(body, StandardCharsets.UTF_8));
				} else {
					Map<String, String> params = query.isEmpty() ? parse(new String(body, StandardCharsets.UTF_8)) : query;
					calls.add("POST " + name + " " + params);
					reply(ex, 200, service(name, params, query.isEmpty() ? null : body));
				}
			} else if (path.startsWith("/files/") && method.equals("GET")) {
				calls.add("GET " + path);
				File root = filesDir;
				File file = new File(root, path.substring("/files/".length()));
				if (!file.isFile()) {
					// The sample media (task images) that the sample data's media rows name: stubs/backend/db/files.
					root = new File(DbBuilder.sqlDir, "files");
					file = new File(root, path.substring("/files/".length()));
				}
				if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
					reply(ex, 200, Files.readAllBytes(file.toPath()));
				} else {
					reply(ex, 404, "Not found");
				}
			} else if (method.equals("PUT")) {
				s3Put(ex, path, body);
			} else if (method.equals("POST") && path.equals("/gps")) {
				calls.add("POST /gps " + new String(body, StandardCharsets.UTF_8));
				appendLine(new File(folder, "gps.csv"), new String(body, StandardCharsets.UTF_8));
				reply(ex, 200, "1");
			} else if (method.equals("POST") && (path.equals("/chat") || path.startsWith("/chat/"))) {
				reply(ex, 200, chat(path, new String(body, StandardCharsets.UTF_8)));
			} else if (method.equals("POST")) {
				// The app session server (AppSyncRequest) and any other form post: kept in calls.
				calls.add("POST " + path + " " + parse(new String(body, StandardCharsets.UTF_8)));
				reply(ex, 200, "1");
			} else {
				reply(ex, 404, "Not found");
			}
		} catch (Exception e) {
			reply(ex, 500, "Error: " + e);
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- chat

	/** Every chat post received (MessageClient at /chat, MessagePoster at /chat/post), as its JSON body. */
	public final List<JSONObject> chatPosts = Collections.synchronizedList(new ArrayList<>());
	/** Group code -> member codes, from the group messages (MembersCodes) the admin posts. */
	public final Map<String, List<String>> chatGroups = Collections.synchronizedMap(new HashMap<>());
	private final List<Map<String, String>> chatPushes = Collections.synchronizedList(new ArrayList<>());

	/**
	 * The pushes queued for the device since the last call, oldest first: what the push service
	 * would hand to its messaging service (the data map plus "Message").
	 */
	public List<Map<String, String>> takeChatPushes() {
		synchronized (chatPushes) {
			List<Map<String, String>> list = new ArrayList<>(chatPushes);
			chatPushes.clear();
			return list;
		}
	}

	/**
	 * The chat server: /chat takes a message or acknowledgement {"to","message","data"}; /chat/post a group
	 * message; /chat/join and /chat/leave {"group","member"}. For each message (ChatStatus 6 direct, 5 group)
	 * every receiver answers: delivered (ChatStatus 7, MessageStatus 2) and read (8, or 10 for a group;
	 * MessageStatus 3) acknowledgements from "prefix_receiver" (prefix: the sender's code up to '_'),
	 * then the first receiver replies "Re: message". Answers "1", or "Error: ..." for a body that is not JSON.
	 */
	private String chat(String path, String body) throws Exception {
		calls.add("POST " + path + " " + body);
		JSONObject json;
		try {
			json = new JSONObject(body);
		} catch (Exception e) {
			return "Error: not a JSON body";
		}
		chatPosts.add(json);
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return "1";
		}
		String groupCode = data.optString("GroupCode", "");
		if (path.equals("/chat/post") && data.has("MembersCodes")) {
			chatGroups.put(groupCode, new ArrayList<>(java.util.Arrays.asList(data.optString("MembersCodes").split(","))));
		}
		int chatStatus = data.optInt("ChatStatus");
		if (!path.equals("/chat") || (chatStatus != 5 && chatStatus != 6)) {
			return "1";
		}
		String sender = data.optString("Sender", "");
		List<String> receivers = new ArrayList<>();
		if (chatStatus == 5) {
			for (String member : chatGroups.getOrDefault(groupCode, new ArrayList<>())) {
				if (!member.isEmpty() && !member.equals(sender)) {
					receivers.add(member);
				}
			}
		} else {
			receivers.add(json.optString("to"));
		}
		String prefix = sender.contains("_") ? sender.substring(0, sender.indexOf('_')) : sender;
		long time = System.currentTimeMillis();
		for (String receiver : receivers) {
			for (int status = 2; status <= 3; status++) {
				Map<String, String> ack = new LinkedHashMap<>();
				ack.put("Sender", prefix + "_" + receiver);
				ack.put("Message", "");
				ack.put("Message_Id", data.optString("Message_Id"));
				ack.put("MessageStatus", String.valueOf(status));
				ack.put("ChatStatus", String.valueOf(status == 2 ? 7 : chatStatus == 5 ? 10 : 8));
				ack.put("GroupCode", groupCode);
				ack.put("ReceiveTime", String.valueOf(time + status));
				chatPushes.add(ack);
			}
		}
		if (!receivers.isEmpty()) {
			Map<String, String> reply = new LinkedHashMap<>();
			reply.put("Sender", receivers.get(0));
			reply.put("Message", "Re: " + json.optString("message"));
			// an id of the receiver's own, apart from the app's (its chat rows 1, 2...) that the acknowledgements name
			reply.put("Message_Id", String.valueOf(1000 + next()));
			reply.put("MessageStatus", "5");
			reply.put("ChatStatus", String.valueOf(chatStatus));
			reply.put("GroupCode", groupCode);
			reply.put("ReceiveTime", String.valueOf(time + 10));
			chatPushes.add(reply);
		}
		return "1";
	}

	/** The sync service's methods, one case each, as LogSender calls them; upload is the raw body of upload calls. */
	String service(String name, Map<String, String> p, byte[] upload) throws Exception {
		String timeKey = p.getOrDefault("deviceTimeSyncKey", "");
		// The sample route: the connection name that the app sends (SQLCONNECTIONNAME).
		String route = p.getOrDefault("sqlConnection", "");
		switch (name) {
			case "AuthenticateDeviceLicenseKey":
				return LICENCE_REFUSAL;
			case "GenerateAuthKey":
				return "AK" + next();
			case "GetTransactionKey":
			case "GetSyncKey":
				return deviceTimeKeys.getOrDefault(timeKey, "15");
			case "EodUpload":
			case "MidDayUpload":
				store(name, "XnappPresalesDB.s3db", upload);
				return transaction("upload", timeKey);
			case "UploadSection":
				store(name + p.getOrDefault("section", ""), "XnappPresalesDB.s3db", upload);
				return "1";
			case "UploadLogs":
				return store(name, p.getOrDefault("fileName", "logs.zip"), upload).getAbsolutePath();
			case "PrepareDownload":
			case "PrepareMultiLocationDownload":
				databaseZip(route);
				return transaction("download:" + route, timeKey);
			case "RouteSync":
				return transaction("upload", timeKey);
			case "RealTimeSync":
				realTimeZip(route);
				return transaction("realtime", timeKey);
			case "PrepareLoadSheet":
				loadSheet(route, p.getOrDefault("routeId", "0"));
				return transaction("loadsheet:" + p.getOrDefault("routeId", "0"), timeKey);
			case "GetTransactionStatus":
			case "GetLocationStatus": {
				String kind = transactions.get(p.getOrDefault("transactionKey", ""));
				if (kind == null) {
					return "{\"status\":2}";
				}
				JSONObject json = new JSONObject().put("status", 1).put("db_days", "0").put("log_days", "0");
				if (kind.startsWith("download:") || kind.equals("realtime")) {
					File zip = kind.equals("realtime") ? new File(filesDir, "RealTimeSync.zip")
							: databaseZip(kind.substring("download:".length()));
					json.put("data_path", getBaseUrl() + "/files/" + filesDir.toPath().relativize(zip.toPath()).toString().replace('\\', '/')
							+ ":" + zip.length());
				}
				json.put("last_sync_time", now("yyyy-MM-dd HH:mm:ss"));
				return json.toString();
			}
			case "GetLoadSheetStatus": {
				String kind = transactions.getOrDefault(p.getOrDefault("transactionKey", ""), "");
				return kind.startsWith("loadsheet:")
						? getBaseUrl() + "/files/LoadSheet_" + kind.substring("loadsheet:".length()) + ".json" : "2";
			}
			case "GetMidDayStatus":
				return transactions.containsKey(p.getOrDefault("transactionKey", "")) ? "1" : "2";
			case "GetMultiLocationFile": {
				// the route's location (its session's LocationId, named as the route)
				JSONArray locations = rows(route, "SELECT DISTINCT L.SettingValue AS LocationID, N.SettingValue AS LocationName"
						+ " FROM RtAppSettings AS L, RtAppSettings AS N WHERE L.SettingGroup = 'RouteSession' AND L.SettingName = 'LocationId'"
						+ " AND N.SettingGroup = 'RouteInfo' AND N.SettingName = 'RouteName'");
				if (locations.length() == 0) {
					return "anyType{}";
				}
				String list = locations.toString();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
					gz.write(list.getBytes(StandardCharsets.UTF_8));
				}
				return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
			}
			case "GetLocationQuota":
				return "Null";
			case "GetStockVersion": {
				// the time of the route's last stock change (RtStockChange), "Null" when it has none
				JSONArray version = rows(route, "SELECT MAX(ChangeTime) AS Version FROM RtStockChange WHERE ChangeTime IS NOT NULL");
				return version.length() == 0 || version.getJSONObject(0).isNull("Version") ? "Null" : version.getJSONObject(0).getString("Version");
			}
			case "GetStockUpdates":
				// the route's stock changes after the version the app last imported, as StockDataImporter reads them
				return rows(route, "SELECT ItemNumber, Quantity, ExpiringQty FROM RtStockChange WHERE ChangeTime > ? ORDER BY ChangeTime",
						p.getOrDefault("lastSyncTime", "")).toString();
			case "SmartOfflineSync":
				return "1";
			default:
				return "Error: unknown method " + name;
		}
	}

	private String transaction(String kind, String deviceTimeSyncKey) {
		String key = "TRN" + next();
		transactions.put(key, kind);
		if (deviceTimeSyncKey.length() > 0) {
			deviceTimeKeys.put(deviceTimeSyncKey, key);
		}
		return key;
	}

	/** The SOAP calls (SoapService, WebServiceClient): ValidateDeviceTime, XnappUpdateHHTAppAndConfigVersion. */
	private void soap(HttpExchange ex, String envelope) throws IOException {
		Matcher m = Pattern.compile("<soap:Body>\\s*<(\\w+)[^>]*>(.*)</\\1>", Pattern.DOTALL).matcher(envelope);
		boolean found = m.find();
		String method = found ? m.group(1) : "";
		Map<String, String> params = new LinkedHashMap<>();
		Matcher pm = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(found ? m.group(2) : "");
		while (pm.find()) {
			params.put(pm.group(1), pm.group(2));
		}
		calls.add("SOAP " + method + " " + params);
		String result;
		switch (method) {
			case "ValidateDeviceTime":
				result = "0";
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					f.setTimeZone(TimeZone.getTimeZone("GMT"));
					long diff = Math.abs(f.parse(params.getOrDefault("DeviceGMTTime", "")).getTime() - System.currentTimeMillis());
					result = diff <= 10 * 60 * 1000L ? "1" : "0";
				} catch (Exception e) {
					result = "0";
				}
				break;
			case "XnappUpdateHHTAppAndConfigVersion":
				result = "SUCCESS";
				break;
			default:
				result = "";
		}
		reply(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + "Response><" + method + "Result>" + result + "</" + method + "Result></"
				+ method + "Response></soap:Body></soap:Envelope>");
	}

	/** S3 PUT object (path style /bucket/key): stored under s3/bucket/key; the ETag is the MD5 the SDK checks. */
	private void s3Put(HttpExchange ex, String path, byte[] body) throws Exception {
		File file = new File(s3Dir, path.substring(1));
		if (!file.getCanonicalPath().startsWith(s3Dir.getCanonicalPath())) {
			reply(ex, 400, "Bad key");
			return;
		}
		calls.add("PUT " + path);
		if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
			body = awsChunkedData(body);
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
			md5.append(String.format("%02x", b));
		}
		ex.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
		reply(ex, 200, new byte[0]);
	}

	/** The data of an aws-chunked body: chunks "size-in-hex;chunk-signature=...\r\n" data "\r\n", the last of size 0. */
	private static byte[] awsChunkedData(byte[] body) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < body.length) {
			int eol = pos;
			while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) {
				eol++;
			}
			int size = Integer.parseInt(new String(body, pos, eol - pos, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
			if (size == 0) {
				break;
			}
			data.write(body, eol + 2, size);
			pos = eol + 2 + size + 2;
		}
		return data.toByteArray();
	}

	// ---------------------------------------------------------------- files served

	/** Builds (once) files/routes/route/XnappPresales.zip with the route's sample database (see DbBuilder). */
	public synchronized File databaseZip(String route) throws IOException {
		File dir = new File(new File(filesDir, "routes"), route.replaceAll("[^A-Za-z0-9_-]", "_"));
		File zip = new File(dir, DbBuilder.ZIP_NAME);
		if (!zip.isFile()) {
			dir.mkdirs();
			DbBuilder.serverUrl = getBaseUrl();
			DbBuilder.buildZip(dir, route);
		}
		return zip;
	}

	/** files/RealTimeSync.zip: RealTimeSync.json (TableDataReader's form) with the real-time tables' rows. */
	private synchronized void realTimeZip(String route) throws Exception {
		File db = new File(databaseZip(route).getParentFile(), DbBuilder.DB_NAME);
		JSONObject details = new JSONObject();
		JSONObject json = new JSONObject();
		json.put("TableColumnDetails", details);
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			for (String[] tableKeys : REAL_TIME_TABLES) {
				String table = tableKeys[0];
				JSONArray columns = new JSONArray(), keys = new JSONArray(), types = new JSONArray();
				for (int k = 1; k < tableKeys.length; k++) {
					keys.put(tableKeys[k]);
				}
				try (Cursor c = sql.rawQuery("PRAGMA table_info(" + table + ")", null)) {
					while (c.moveToNext()) {
						columns.put(c.getString(1));
						types.put(c.getString(2));
					}
				}
				if (columns.length() == 0) {
					continue;
				}
				details.put(table, new JSONObject().put("Columns", columns).put("Keys", keys).put("Types", types));
				JSONArray rows = new JSONArray();
				try (Cursor c = sql.rawQuery("SELECT * FROM " + table, null)) {
					while (c.moveToNext()) {
						JSONArray row = new JSONArray();
						for (int i = 0; i < c.getColumnCount(); i++) {
							row.put(c.isNull(i) ? JSONObject.NULL : c.getString(i));
						}
						rows.put(row);
					}
				}
				json.put(table, rows);
			}
		} finally {
			sql.close();
		}
		File file = new File(filesDir, "RealTimeSync.json");
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		DbBuilder.zip(file, "RealTimeSync.json", new File(filesDir, "RealTimeSync.zip"));
	}

	/** files/LoadSheet_routeId.json: the load items (RtLoadItems rows as objects), "[]" without that table. */
	private void loadSheet(String route, String routeId) throws Exception {
		JSONArray rows = rows(route, "SELECT * FROM RtLoadItems");
		Files.write(new File(filesDir, "LoadSheet_" + routeId + ".json").toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The rows of the query on the route's database, as objects; none when its table is missing. */
	private JSONArray rows(String route, String query, String... args) throws Exception {
		File db = new File(databaseZip(route).getParentFile(), DbBuilder.DB_NAME);
		JSONArray rows = new JSONArray();
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = sql.rawQuery(query, args)) {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.isNull(i) ? JSONObject.NULL : c.getString(i));
				}
				rows.put(row);
			}
		} catch (android.database.sqlite.SQLiteException e) {
			// the route has no such table
		} finally {
			sql.close();
		}
		return rows;
	}

	private File store(String method, String name, byte[] data) throws IOException {
		File file = new File(uploadsDir, next() + "_" + method + "_" + new File(name).getName());
		Files.write(file.toPath(), data == null ? new byte[0] : data);
		return file;
	}

	// ---------------------------------------------------------------- plumbing

	private static String now(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}

	private static synchronized void appendLine(File file, String line) throws IOException {
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		if (form == null || form.isEmpty() || form.startsWith("<")) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		reply(ex, code, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}
}
