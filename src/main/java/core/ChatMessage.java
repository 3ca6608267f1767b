package core;

/**
 * One row of the chat list. chatType 1/4 are sent (direct/group), 2/5 received (direct/group),
 * 3 an info line; status 0 not sent, 1 sent, 2 delivered, 3 read, 4 unread, 5 sending.
 * showDate marks the first message of a day.
 */
public class ChatMessage {

    public int id;
    public long time;
    public boolean read;
    public String sender;
    public boolean pinned;
    public String text;
    public boolean isAttachment;
    public int status;
    public int chatType;
    public boolean showDate;

    public ChatMessage(int id, long time, boolean read, String sender, boolean pinned, String text,
                       boolean isAttachment, int status, int chatType, boolean showDate) {
        this.id = id;
        this.time = time;
        this.read = read;
        this.sender = sender;
        this.pinned = pinned;
        this.text = text;
        this.isAttachment = isAttachment;
        this.status = status;
        this.chatType = chatType;
        this.showDate = showDate;
    }
}
