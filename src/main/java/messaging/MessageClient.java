package messaging;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.ErrorLogger;
import net.MessagePoster;

/**
 * Sends one chat message (or a delivered/read acknowledgement) to the chat server: POST serverUrl
 * with a JSON body {"to", "message", "data", "users"} and the keys as headers. The server relays
 * "data" plus the message text to the receiver's device.
 */
public class MessageClient {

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
        try {
            JSONObject body = new JSONObject();
            body.put("to", receiver);
            body.put("message", message);
            body.put("data", new JSONObject(data));
            body.put("users", new JSONArray(userList == null ? new ArrayList<String>() : userList));
            Map<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("ApiKey", String.valueOf(apiKey));
            headers.put("AppKey", String.valueOf(appKey));
            headers.put("DeviceKey", String.valueOf(deviceKey));
            headers.put("SessionKey", String.valueOf(sessionKey));
            headers.put("TokenKey", String.valueOf(tokenKey));
            String reply = MessagePoster.postJson(serverUrl, body, headers);
            return reply == null || reply.trim().startsWith("Error") ? -position : position;
        } catch (Exception e) {
            ErrorLogger.logException("sendMessage", e, MessageClient.class.getSimpleName());
            return -position;
        }
    }
}
