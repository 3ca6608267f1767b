package net;

import android.content.Context;

import org.json.JSONObject;

import app.util.ErrorLogger;

/**
 * Adds one member (databaseId) to a chat group's channel on the chat server, or removes it:
 * POST http(s)://host:port/bucket/join or /leave with {"group", "member"}.
 */
public class GroupUpdater {

    public MessagePoster poster;
    public String databaseId;
    public Context context;

    public GroupUpdater(String host, String user, String password, String sessionId, String bucket, int port, int protocol,
                        String databaseId, Context context) {
        this.poster = new MessagePoster(host, user, password, sessionId, bucket, port, protocol);
        this.databaseId = databaseId;
        this.context = context;
    }

    public boolean joinGroup(String groupCode) {
        return update("join", groupCode);
    }

    public boolean leaveGroup(String groupCode) {
        return update("leave", groupCode);
    }

    private boolean update(String action, String groupCode) {
        try {
            JSONObject body = new JSONObject();
            body.put("group", groupCode);
            body.put("member", databaseId);
            return poster.post(action, body);
        } catch (Exception e) {
            ErrorLogger.logException(action + "Group", e, GroupUpdater.class.getSimpleName());
            return false;
        }
    }
}
