/*
 * Shows the delivery report for one sent message: which recipients received it and which have seen
 * it, with a preview of the message above. onCreate loads the recipient rows for the "MessageID"
 * extra from ChatDatabaseAdapter, splits them into seen and delivered lists and hides an empty
 * section. It then renders the "Message" extra as text or as an attachment icon. The attachment
 * path depends on whether the text carries the attachment prefix, naming a file under the chat
 * folder, or the "Attach" extra marks it as a local path. Two ArrayAdapters draw the lists,
 * sharing the activity's dateFormat and chatHelper name lookup.
 */
package com.evdenor.xnapppresales.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppSettings;
import messaging.ChatDrawableFactory;
import messaging.ChatManager;
import app.util.AppConstants;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SendMessageInfo extends XnappBaseActivity {
    /**
     * Filled once in onCreate and handed to the adapters, which keep these same list objects.
     */
    public ArrayList<MessageRecipient> deliveredList;
    public ArrayList<MessageRecipient> seenList;
    public ArrayList<MessageRecipient> messages;
    public ChatDatabaseAdapter chatDatabase;
    public SeenAdapter seenAdapter;
    public DeliveredAdapter deliveredAdapter;
    public ListView seenListView;
    public ListView deliveredListView;
    public ImageView attachIcon;
    public ImageView videoIcon;
    public TextView messageText;
    public SimpleDateFormat dateFormat;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_message_info);
        setupToolbars(false, false, true, true, false, null, new int[]{134}, getString(R.string.Chat_LblText_msgInfo));

        toolbar.getMenu().findItem(134).setVisible(false);

        chatDatabase = new ChatDatabaseAdapter(this);

        seenList = new ArrayList<>();
        deliveredList = new ArrayList<>();
        // A missing extra yields -1, which is still passed to the query.
        int msgId = getIntent().getIntExtra("MessageID", -1); 
        messages = chatDatabase.getSendMessageInfo(msgId);

        // Shared by both adapters to format each recipient's time, which they treat as epoch
        // milliseconds.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        for (int i = 0; i < messages.size(); i++) {
            MessageRecipient messageInfo = messages.get(i);

            // Only type 3 counts as seen. Every other type value, known or not, is listed as
            // delivered.
            if (messageInfo.getType() == 3) { // Seen/Read
                seenList.add(messageInfo);
            } else {
                deliveredList.add(messageInfo);
            }
        }

        if (deliveredList.size() == 0) {
            View container = findViewById(R.id.container);
            container.setVisibility(View.GONE);
        }

        if (seenList.size() == 0) {
            View container = findViewById(R.id.container_seen);
            container.setVisibility(View.GONE);
        }

        // When both lists are empty, the two hides above are undone. Both section containers are
        // then shown with empty lists instead of a blank screen.
        if (deliveredList.size() == 0 && seenList.size() == 0) {
            View container = findViewById(R.id.container);
            container.setVisibility(View.VISIBLE);
            View container_seen = findViewById(R.id.container_seen);
            container_seen.setVisibility(View.VISIBLE);
        }

        messageText = (TextView) findViewById(R.id.tv_msg);
        attachIcon = (ImageView) findViewById(R.id.ivAttach);
        videoIcon = (ImageView) findViewById(R.id.ivAttachVideo);
        // The "Message" extra is required, since contains below is called on it directly.
        String msg = getIntent().getStringExtra("Message");

        // Prefixed messages name a downloaded file. ChatManager extracts its name, and the file is
        // looked up in the Chat folder under AppConstants.basePath.
        if (msg.contains(AppSettings.getAttachPrefix())) {
            messageText.setVisibility(View.GONE);
            attachIcon.setVisibility(View.VISIBLE);
            String filepath = AppConstants.basePath + "/Chat/" + ChatManager.getInstance().getFileName(msg);

            File file = new File(filepath);

            // Not downloaded: videoIcon shows a placeholder chosen from the media type of the
            // message text (image icon, file icon, or the generic media icon otherwise).
            // attachIcon keeps its layout image.
            if (!file.exists()) {
                videoIcon.setVisibility(View.VISIBLE);

                if (ChatManager.getInstance().getMediaType(msg).equals("Image")) {
                    videoIcon.setImageResource(R.drawable.action_image);
                } else if (ChatManager.getInstance().getMediaType(msg).equals("Files")) {
                    videoIcon.setImageResource(R.drawable.icon_file);
                } else {
                    videoIcon.setImageResource(R.drawable.lv_icon_media);
                }
            } else {
                // Downloaded: the media type is taken from the full path here. Videos get a
                // MINI_KIND frame thumbnail. createVideoThumbnail returns null when no frame can
                // be read, and attachIcon then keeps its layout image.
                if (ChatManager.getInstance().getMediaType(filepath).equals("Video")) {
                    Bitmap thumbnail;
                    videoIcon.setVisibility(View.VISIBLE);
                    thumbnail = ThumbnailUtils.createVideoThumbnail(filepath,
                            MediaStore.Images.Thumbnails.MINI_KIND);

                    if (thumbnail != null) {
                        ChatDrawableFactory drawableFactory = new ChatDrawableFactory(this);
                        Drawable d = drawableFactory.createBitmapDrawable(thumbnail);
                        attachIcon.setImageDrawable(d);
                    }
                } else if (ChatManager.getInstance().getMediaType(filepath).equals("Files")) {
                    videoIcon.setVisibility(View.GONE);
                    messageText.setVisibility(View.VISIBLE);
                    attachIcon.setImageResource(R.drawable.action_notes);
                    messageText.setText(ChatManager.getInstance().getFileName(filepath));
                } else {
                    // Any other media type is drawn from the file itself by ChatDrawableFactory.
                    videoIcon.setVisibility(View.GONE);
                    ChatDrawableFactory drawableFactory = new ChatDrawableFactory(this);
                    Drawable d = drawableFactory.createFileDrawable(file.getAbsolutePath());
                    attachIcon.setImageDrawable(d);
                }
            }
        } else {
            // Without the prefix, the "Attach" flag marks msg as a local file path. The three
            // media branches mirror the downloaded case above. A missing file leaves attachIcon
            // visible with its layout image.
            if (getIntent().getBooleanExtra("Attach", false)) {
                messageText.setVisibility(View.GONE);
                attachIcon.setVisibility(View.VISIBLE);
                File file = new File(msg);

                if (file.exists()) {
                    if (ChatManager.getInstance().getMediaType(msg).equals("Video")) {
                        Bitmap thumbnail;
                        videoIcon.setVisibility(View.VISIBLE);
                        thumbnail = ThumbnailUtils.createVideoThumbnail(msg,
                                MediaStore.Images.Thumbnails.MINI_KIND);

                        if (thumbnail != null) {
                            ChatDrawableFactory drawableFactory = new ChatDrawableFactory(this);
                            Drawable d = drawableFactory.createBitmapDrawable(thumbnail);
                            attachIcon.setImageDrawable(d);
                        }
                    } else if (ChatManager.getInstance().getMediaType(msg).equals("Files")) {
                        videoIcon.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        attachIcon.setImageResource(R.drawable.action_notes);
                        messageText.setText(ChatManager.getInstance().getFileName(msg));
                    } else {
                        videoIcon.setVisibility(View.GONE);
                        ChatDrawableFactory drawableFactory = new ChatDrawableFactory(this);
                        Drawable d = drawableFactory.createFileDrawable(file.getAbsolutePath());
                        attachIcon.setImageDrawable(d);
                    }
                }
            } else {
                // Plain text message: the text view stays visible and shows msg as given.
                messageText.setText(msg);
            }
        }

        seenListView = (ListView) findViewById(R.id.lv_messageSeen);
        deliveredListView = (ListView) findViewById(R.id.lv_messageDelivered);

        seenAdapter = new SeenAdapter(this, seenList);
        deliveredAdapter = new DeliveredAdapter(this, deliveredList);

        seenListView.setAdapter(seenAdapter);
        deliveredListView.setAdapter(deliveredAdapter);
    }

    /**
     * One recipient row from getSendMessageInfo. type is the status (3 for seen, per onCreate),
     * userCode is the recipient and time is the event time in epoch milliseconds.
     */
    public class MessageRecipient {
        public int type;
        public String userCode;
        public long time;

        public long getTime() {
            return time;
        }

        public int getType() {
            return type;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setReserved(int reserved) {
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }
    }

    /**
     * Draws seen recipients, reusing a holder stored in the row's tag. DeliveredAdapter below does
     * the same for delivered ones.
     */
    public class SeenAdapter extends ArrayAdapter<MessageRecipient> {
        public final Activity activity;
        public final ArrayList<MessageRecipient> items;

        public SeenAdapter(Activity activity, ArrayList<MessageRecipient> items) {
            super(activity, R.layout.chat_group_listitem, items);
            this.activity = activity;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SeenHolder holder;
            // Read outside the try block, unlike in DeliveredAdapter, so a bad position throws out
            // of getView here.
            MessageRecipient item = items.get(position);

            try {
                if (convertView == null) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // Inflated with a null parent, so the row root's layout parameters from XML
                    // are not applied.
                    convertView = inflater.inflate(R.layout.chat_group_listitem, null);
                    holder = new SeenHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.tvSalesMan);
                    holder.dateView = (TextView) convertView.findViewById(R.id.tvshowDate);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_SalesMan);
                    convertView.setTag(holder);
                } else {
                    holder = (SeenHolder) convertView.getTag();
                }

                // The avatar bitmap is loaded anew for every bind.
                holder.avatarView.setImageBitmap(new ChatDrawableFactory(SendMessageInfo.this).loadBitmap(R.drawable.chat_avatar));
                holder.dateView.setVisibility(View.VISIBLE);
                // The name is looked up by the part of the code after the last "_". "R1_S7" gives
                // "S7", and a code with no "_" is used whole because lastIndexOf returns -1.
                holder.nameView.setText(chatHelper.getUserName(item.getUserCode().substring(item.getUserCode().lastIndexOf("_") + 1)));
                holder.dateView.setText(dateFormat.format(new Date(item.getTime())));
            } catch (Exception e) {
            }

            // Any exception while binding is ignored, and the row is returned as bound so far.
            return convertView;
        }

        public class SeenHolder {
            public TextView nameView;
            public TextView dateView;
            public ImageView avatarView;
        }
    }

    public class DeliveredAdapter extends ArrayAdapter<MessageRecipient> {
        public final Activity activity;
        public final ArrayList<MessageRecipient> items;

        public DeliveredAdapter(Activity activity, ArrayList<MessageRecipient> items) {
            super(activity, R.layout.chat_group_listitem, items);
            this.activity = activity;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeliveredHolder holder;

            try {
                // Inside the try here, so an out-of-range position is also swallowed.
                MessageRecipient item = items.get(position);

                if (convertView == null) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    convertView = inflater.inflate(R.layout.chat_group_listitem, null);
                    holder = new DeliveredHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.tvSalesMan);
                    holder.dateView = (TextView) convertView.findViewById(R.id.tvshowDate);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_SalesMan);
                    convertView.setTag(holder);
                } else {
                    holder = (DeliveredHolder) convertView.getTag();
                }

                holder.dateView.setVisibility(View.VISIBLE);
                holder.avatarView.setImageBitmap(new ChatDrawableFactory(SendMessageInfo.this).loadBitmap(R.drawable.chat_avatar));
                holder.nameView.setText(chatHelper.getUserName(item.getUserCode().substring(item.getUserCode().lastIndexOf("_") + 1)));
                holder.dateView.setText(dateFormat.format(new Date(item.getTime())));
            } catch (Exception e) {
            }

            return convertView;
        }

        public class DeliveredHolder {
            public TextView nameView;
            public TextView dateView;
            public ImageView avatarView;
        }
    }
}
