package net;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.util.ErrorLogger;

/**
 * Posts a group message (group created, members added or removed, member left) to the chat
 * server's group channel: POST http(s)://host:port/bucket/post with a JSON body; the server relays
 * it to every member of the group. protocol 1 means https, any other value http.
 */
public class MessagePoster {

    public static final int TIMEOUT_MS = 30000;

    public String host;
    public String user;
    public String password;
    public String sessionId;
    public String bucket;
    public int port;
    public int protocol;

    public MessagePoster(String host, String user, String password, String sessionId, String bucket, int port, int protocol) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.sessionId = sessionId;
        this.bucket = bucket;
        this.port = port;
        this.protocol = protocol;
    }

    /**
     * Returns position when the server accepted the message, -position otherwise.
     */
    public int postMessage(String message, String groupCode, int position, Map<String, Object> extras) {
        try {
            JSONObject body = new JSONObject();
            body.put("to", groupCode);
            body.put("message", message);
            body.put("data", new JSONObject(extras));
            return post("post", body) ? position : -position;
        } catch (Exception e) {
            ErrorLogger.logException("postMessage", e, MessagePoster.class.getSimpleName());
            return -position;
        }
    }

    /**
     * POSTs body (with user, password and sessionId added) to bucket/action. True on HTTP 200
     * with a reply not starting with "Error".
     */
    public boolean post(String action, JSONObject body) {
        try {
            body.put("user", user);
            body.put("password", password);
            body.put("sessionId", sessionId);
            String url = (protocol == 1 ? "https" : "http") + "://" + host + (port > 0 ? ":" + port : "") + "/" + bucket + "/" + action;
            String reply = postJson(url, body, null);
            return reply != null && !reply.trim().startsWith("Error");
        } catch (Exception e) {
            ErrorLogger.logException("post " + action, e, MessagePoster.class.getSimpleName());
            return false;
        }
    }

    /**
     * POSTs body as JSON to url, with the given request headers (may be null). The reply text on
     * HTTP 200, null otherwise.
     */
    public static String postJson(String url, JSONObject body, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
