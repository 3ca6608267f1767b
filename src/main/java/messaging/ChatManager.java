package messaging;

import java.util.ArrayList;

import core.ChatMessage;

/**
 * Holds the state of the open chat, shared by the chat screens: the code, title and group name of
 * the conversation picked in the chat or contact list, and the messages ChatActivity shows.
 */
public class ChatManager {

    private static ChatManager instance;

    /** Messages of the open conversation; ChatActivity's list adapter wraps this list. */
    public ArrayList<ChatMessage> messages = new ArrayList<>();
    /** Code of the open conversation: the user code, or the group code of a group chat. */
    public String groupCode = "";
    /** Title of the open conversation (user or group name). */
    public String chatTitle = "";
    /** Group name of the open conversation; empty for a one-to-one chat. */
    public String groupName = "";
    /** Chat session id sent with the session and group requests. */
    public String sessionId = "";
    /** User codes a message is sent to besides its receiver. */
    public ArrayList<String> userList = new ArrayList<>();

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * The part after the last '/', e.g. "http://host/files/a.jpg" gives "a.jpg"; a text without a
     * slash is returned whole.
     */
    public String getFileName(String url) {
        if (url == null) {
            return "";
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * "Image", "Video" or "Files", by the file name's extension.
     */
    public String getFileType(String url) {
        String name = getFileName(url).toLowerCase();
        String ext = name.lastIndexOf(".") > -1 ? name.substring(name.lastIndexOf(".") + 1) : "";
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return "Image";
            case "mp4":
            case "3gp":
            case "mkv":
            case "avi":
            case "mov":
            case "webm":
                return "Video";
            default:
                return "Files";
        }
    }

    /** Same as getFileType. */
    public String getMediaType(String url) {
        return getFileType(url);
    }
}
