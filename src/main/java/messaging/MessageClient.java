package messaging;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import app.util.ErrorLogger;

/**
 * Sends one chat message (or a delivered/read acknowledgement) to the chat server: POST serverUrl
 * with a JSON body {"to", "message", "data", "users"} and the keys as headers. The server relays
 * "data" plus the message text to the receiver's device.
 */
public class MessageClient {

    public static final int TIMEOUT_MS = 30000;

    public String serverUrl;
    public String apiKey;
    public String appKey;
    public ArrayList<String> userList;
    public String deviceKey;
    public String sessionKey;
    public String tokenKey;

    public MessageClient(String serverUrl, String apiKey, String appKey, ArrayList<String> userList,
                         String deviceKey, String sessionKey, String tokenKey) {
        this.serverUrl = serverUrl;
        this.apiKey = apiKey;
        this.appKey = appKey;
        this.userList = userList;
        this.deviceKey = deviceKey;
        this.sessionKey = sessionKey;
        this.tokenKey = tokenKey;
    }

    /**
     * Returns position when the server accepted the message, -position when it did not (no
     * connection, an HTTP error or an "Error" reply).
     */
    public int sendMessage(String message, String receiver, int position, Map<String, Object> data) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("to", receiver);
            body.put("message", message);
            body.put("data", new JSONObject(data));
            body.put("users", new JSONArray(userList == null ? new ArrayList<String>() : userList));

            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("ApiKey", String.valueOf(apiKey));
            conn.setRequestProperty("AppKey", String.valueOf(appKey));
            conn.setRequestProperty("DeviceKey", String.valueOf(deviceKey));
            conn.setRequestProperty("SessionKey", String.valueOf(sessionKey));
            conn.setRequestProperty("TokenKey", String.valueOf(tokenKey));
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            if (conn.getResponseCode() != 200) {
                return -position;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            return reply.toString("UTF-8").trim().startsWith("Error") ? -position : position;
        } catch (Exception e) {
            ErrorLogger.logException("sendMessage", e, MessageClient.class.getSimpleName());
            return -position;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
