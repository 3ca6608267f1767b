package app.sync;

import android.content.Context;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the sync web service at serviceUrl (the settings' WEBSERVICEURL). Every call is an HTTP POST to
 * serviceUrl + "/" + method name. Plain calls send their arguments form-encoded (with user and password);
 * upload calls send them in the query string and a file as the body. The reply body is the result text.
 * A service that cannot be reached gives "-1"; an HTTP status other than 200 gives "Error: HTTP status".
 */
public class LogSender {

    public static final int TIMEOUT_MS = 60000;

    public Context context;
    public String user;
    public String password;
    public String serviceUrl;

    public LogSender(Context context, String user, String password, String serviceUrl) {
        this.context = context;
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
        this.serviceUrl = serviceUrl == null ? "" : serviceUrl.trim();
    }

    private String methodUrl(String method) {
        return serviceUrl.endsWith("/") ? serviceUrl + method : serviceUrl + "/" + method;
    }

    private static String encode(Map<String, String> params) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private Map<String, String> params(String... keyValues) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("user", user);
        p.put("password", password);
        p.put("deviceId", AppConfig.deviceId);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        return p;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8").trim();
    }

    /** POSTs the form-encoded params to the method and returns the reply text. */
    public String call(String method, Map<String, String> params) {
        return post(method, params, null);
    }

    /** POSTs body (a file, may be null) to the method with params in the query string. */
    private String post(String method, Map<String, String> params, File body) {
        HttpURLConnection conn = null;
        try {
            String url = methodUrl(method);
            if (body != null) {
                url += "?" + encode(params);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                if (body == null) {
                    out.write(encode(params).getBytes("UTF-8"));
                } else {
                    try (InputStream in = new FileInputStream(body)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "Error: HTTP " + code;
            }
            try (InputStream in = conn.getInputStream()) {
                return readAll(in);
            }
        } catch (Exception e) {
            ErrorLogger.logError(method, e, LogSender.class.getSimpleName());
            return "-1";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private File database() {
        return new File(AppConstants.dbPath == null ? "" : AppConstants.dbPath);
    }

    // ---- licence

    /** The licence check: AuthenticateDeviceLicenseKey; the reply is the licence JSON or an error text. */
    public String execute() {
        return call("AuthenticateDeviceLicenseKey", params());
    }

    // ---- smart offline and quota downloads

    /** SmartOfflineSync: true when the service answers "1". */
    public boolean isSuccessful() {
        return "1".equals(call("SmartOfflineSync", params("sqlConnection", AppConfig.sqlConnection)));
    }

    /** GetLocationQuota: the location quota data of the device's route, or "Null" when there is none. */
    public String callService() {
        return call("GetLocationQuota", params("sqlConnection", AppConfig.sqlConnection));
    }

    public String getResult() {
        return callService();
    }

    public String fetchMessage() {
        return callService();
    }

    // ---- uploads

    /** UploadLogs: sends the zip file; returns the reply (the stored path) or "" when the file is missing. */
    public String send(File file, String fileName, String path) {
        if (file == null || !file.exists()) {
            return "";
        }
        return post("UploadLogs", params("fileName", fileName), file);
    }

    /** EodUpload: sends the database; the reply is the transaction key of the upload. */
    public String getEodUploadData(String sqlConnection, String deviceInfo, String deviceTimeSyncKey) {
        return post("EodUpload", params("sqlConnection", sqlConnection, "deviceInfo", deviceInfo,
                "deviceTimeSyncKey", deviceTimeSyncKey), database());
    }

    /** MidDayUpload: sends the database; the reply is the transaction key. */
    public String getMidDayUploadData(String sqlConnection, String deviceInfo, String deviceTimeSyncKey) {
        return post("MidDayUpload", params("sqlConnection", sqlConnection, "deviceInfo", deviceInfo,
                "deviceTimeSyncKey", deviceTimeSyncKey), database());
    }

    /**
     * UploadSection: sends the database for one section (1 POD, 2 digital photos, 3 surveys, 4 assets, 5 and 6
     * tasks, 7 GRN) of the given sync type; true when the service answers "1".
     */
    public boolean uploadSection(int section, int syncType) {
        return "1".equals(post("UploadSection", params("section", String.valueOf(section),
                "syncType", String.valueOf(syncType)), database()));
    }

    // ---- download requests

    /** PrepareDownload: asks for the route's start-of-day database; the reply is the transaction key. */
    public String getRouteDownload(String sqlConnection, String deviceInfo, String deviceTimeSyncKey) {
        return call("PrepareDownload", params("sqlConnection", sqlConnection, "deviceInfo", deviceInfo,
                "deviceTimeSyncKey", deviceTimeSyncKey));
    }

    /** PrepareMultiLocationDownload: as PrepareDownload for a device serving several locations. */
    public String getMultiLocationDownload(String sqlConnection, String deviceInfo, String deviceTimeSyncKey) {
        return call("PrepareMultiLocationDownload", params("sqlConnection", sqlConnection, "deviceInfo", deviceInfo,
                "deviceTimeSyncKey", deviceTimeSyncKey));
    }

    /** PrepareLoadSheet: asks for the route's load sheet; the reply is the transaction key. */
    public String getLoadSheetData(String sqlConnection, Object routeId, String deviceInfo, String deviceTimeSyncKey) {
        return call("PrepareLoadSheet", params("sqlConnection", sqlConnection, "routeId", String.valueOf(routeId),
                "deviceInfo", deviceInfo, "deviceTimeSyncKey", deviceTimeSyncKey));
    }

    /** RouteSync: smart online sync of a route; the reply is the transaction key. */
    public String getRouteSyncData(Object routeNumber, Object routeType, String deviceTimeSyncKey) {
        return call("RouteSync", params("routeNumber", String.valueOf(routeNumber), "routeType", String.valueOf(routeType),
                "deviceTimeSyncKey", deviceTimeSyncKey));
    }

    /** RealTimeSync: the reply is the transaction key of a real-time data request. */
    public String getRealTimeSyncData(int type) {
        return call("RealTimeSync", params("sqlConnection", AppConfig.sqlConnection, "type", String.valueOf(type)));
    }

    /** GenerateAuthKey: a new authentication key, or "-1" when key generation is off. */
    public String requestAuthKey() {
        return call("GenerateAuthKey", params("sqlConnection", AppConfig.sqlConnection));
    }

    /** GetSyncKey: the transaction key of a smart sync for the device time key. */
    public String getSyncKey(String deviceTimeSyncKey) {
        return call("GetSyncKey", params("deviceTimeSyncKey", deviceTimeSyncKey));
    }

    /** GetTransactionKey: the transaction key for the device time key; "15" when the server has none. */
    public String requestTransactionKey(String deviceTimeSyncKey, String sqlConnection, String deviceInfo, int type) {
        return call("GetTransactionKey", params("deviceTimeSyncKey", deviceTimeSyncKey, "sqlConnection", sqlConnection,
                "deviceInfo", deviceInfo, "type", String.valueOf(type)));
    }

    // ---- status polling

    /**
     * GetTransactionStatus: JSON {"status":n, "data_path":"url:length", "db_days":"d", "log_days":"d"}; status 0
     * runs, 1 done, other values are error codes.
     */
    public String getTransactionStatus(String transactionKey, String sqlConnection, String deviceInfo, int type) {
        return call("GetTransactionStatus", params("transactionKey", transactionKey, "sqlConnection", sqlConnection,
                "deviceInfo", deviceInfo, "type", String.valueOf(type)));
    }

    /** GetLoadSheetStatus: "0" while preparing, the load sheet URL when ready, or an error code. */
    public String getLoadSheetStatus(String transactionKey, String sqlConnection, String deviceInfo, int type) {
        return call("GetLoadSheetStatus", params("transactionKey", transactionKey, "sqlConnection", sqlConnection,
                "deviceInfo", deviceInfo, "type", String.valueOf(type)));
    }

    /** GetMidDayStatus: "0" while running, "1" done, "P0nn" wait nn seconds, or an error code. */
    public String getMidDayStatus(String transactionKey) {
        return call("GetMidDayStatus", params("transactionKey", transactionKey));
    }

    /** GetLocationStatus: JSON {"status":n, "data_path":"url:length", "last_sync_time":"yyyy-MM-dd HH:mm:ss"}. */
    public String getLocationStatus(String transactionKey) {
        return call("GetLocationStatus", params("transactionKey", transactionKey));
    }

    // ---- other downloads

    /** GetMultiLocationFile: the JSON array of the device's locations, or "anyType{}" when none is assigned. */
    public String getMultiLocationFile() {
        return call("GetMultiLocationFile", params("sqlConnection", AppConfig.sqlConnection));
    }

    /** GetStockVersion: the version of the warehouse stock data, or "Null". */
    public String getStockVersion() {
        return call("GetStockVersion", params("sqlConnection", AppConfig.sqlConnection));
    }

    /** GetStockUpdates: stock changes since lastSyncTime (JSON). */
    public String getStockUpdates(String lastSyncTime) {
        return call("GetStockUpdates", params("sqlConnection", AppConfig.sqlConnection, "lastSyncTime", lastSyncTime));
    }

    /**
     * GETs the load sheet file at url into rootDir/LoadSheet/LoadSheet_routeId.json. Returns 1 on success
     * (a code with no error text), -1 when it cannot be fetched, -2 when it cannot be saved.
     */
    public long downloadLoadSheet(Object routeId, String url, Object syncTask) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            File dir = new File(AppConstants.rootDir, "LoadSheet");
            dir.mkdirs();
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, "LoadSheet_" + routeId + ".json"))) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (java.io.IOException e) {
                ErrorLogger.logError("downloadLoadSheet save", e, LogSender.class.getSimpleName());
                return -2;
            }
            return 1;
        } catch (Exception e) {
            ErrorLogger.logError("downloadLoadSheet", e, LogSender.class.getSimpleName());
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
