package com.evdenor.xnapppresales.chat;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.data.AppSettings;
import app.data.RouteInfo;
import app.util.ErrorLogger;
import messaging.ChatManager;

import java.util.Map;

/**
 * Receives the chat pushes (the data map another device's SendMessageTask or GroupMessageTask
 * sent, plus "Message") and keeps them in the chat database:
 * ChatStatus 7/9 (delivered) and 8/10 (read) store the receiver's status of our message
 * (MessageStatus table, shown by SendMessageInfo) and raise its status in ChatHistory;
 * 6 (direct) and 5 (group) store a received message, unread (status 4) unless its chat is open;
 * 1-4 store the group (created, members added, removed, member left) and its info line.
 * Then it broadcasts "ReceiveMessage" to the open ChatActivity, or "GroupCreate" to the other screens.
 */
public class ChatMessagingService extends FirebaseMessagingService {

    public static final String BROADCAST_PERMISSION = "com.evdenor.xnappsales.BROADCAST_PERMISSION";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            ChatDatabaseAdapter chatDatabase = new ChatDatabaseAdapter(this);
            int chatStatus = toInt(data.get("ChatStatus"));
            int messageId = toInt(data.get("Message_Id"));
            String sender = value(data.get("Sender"));
            String message = value(data.get("Message"));
            String groupCode = value(data.get("GroupCode"));
            long receiveTime = data.get("ReceiveTime") != null ? Long.parseLong(data.get("ReceiveTime")) : System.currentTimeMillis();
            String ownCode = AppSettings.getUserId() + "_" + RouteInfo.getRouteCode();
            // the open chat is this sender's, or this group's
            String openCode = ChatManager.getInstance().groupCode;
            boolean chatOpen = !openCode.isEmpty() && (chatStatus == 5 ? openCode.equals(groupCode) : openCode.equals(sender));

            Intent intent = new Intent(chatOpen ? "ReceiveMessage" : "GroupCreate");
            intent.putExtra("Sender", sender);
            intent.putExtra("Message", message);
            intent.putExtra("GroupCode", groupCode);
            intent.putExtra("GroupName", value(data.get("GroupName")));
            intent.putExtra("Message_Id", messageId);
            intent.putExtra("ChatStatus", chatStatus);
            intent.putExtra("ReceiveTime", receiveTime);

            int messageStatus;
            if (chatStatus >= 7) {
                // An acknowledgement of our message messageId; a late "delivered" does not undo "read".
                messageStatus = (chatStatus == 8 || chatStatus == 10) ? 3 : 2;
                chatDatabase.insertMessageStatus(messageId, sender, receiveTime, messageStatus);
                if (messageStatus == 3 || !chatDatabase.isMessageRead(messageId)) {
                    chatDatabase.updateMessageStatusByColumn(messageId, messageStatus, "MessageSentID");
                }
                // ChatActivity takes 7 and 8 as the delivered and read updates of a listed message
                intent.setAction("ReceiveMessage");
                intent.putExtra("ChatStatus", messageStatus == 3 ? 8 : 7);
            } else if (chatStatus == 5 || chatStatus == 6) {
                // A message: read at once when its chat is open (ChatActivity sends the read
                // acknowledgement), else unread (4) and delivered (2) is acknowledged.
                messageStatus = chatOpen ? 3 : 2;
                chatDatabase.insertChatMessage(chatStatus == 5 ? 5 : 2, sender, chatStatus == 5 ? groupCode : ownCode,
                        message, receiveTime, false, messageId, chatOpen ? 3 : 4);
            } else {
                // Group created or changed by its admin, or a member left (status 1: not a message
                // for the other screens' receiver, which takes 2 as one).
                messageStatus = 1;
                if (chatDatabase.isGroupExists(groupCode)) {
                    chatDatabase.updateGroup(chatStatus, groupCode, value(data.get("GroupName")),
                            value(data.get("Members")), value(data.get("MembersCodes")));
                } else {
                    chatDatabase.insertGroup(groupCode, value(data.get("GroupName")), value(data.get("Admin")),
                            value(data.get("Members")), value(data.get("MembersCodes")), value(data.get("CreateDate")));
                }
                if (!message.isEmpty()) {
                    chatDatabase.insertChatMessage(3, sender, groupCode, message, receiveTime, false, messageId, 1);
                }
                chatOpen = !openCode.isEmpty() && openCode.equals(groupCode);
                intent.setAction(chatOpen ? "ReceiveMessage" : "GroupCreate");
            }
            intent.putExtra("MessageStatus", messageStatus);
            sendBroadcast(intent, BROADCAST_PERMISSION);
        } catch (Exception e) {
            ErrorLogger.logException("onMessageReceived", e, getClass().getSimpleName());
        }
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String value(String text) {
        return text == null ? "" : text;
    }
}
