/*
 * Runs one chat conversation screen, direct or group, on top of the shared message list held by
 * ChatManager. onCreate loads stored messages from ChatDatabaseAdapter into that list and wraps
 * the same list in ChatAdapter, so every later add, replace or remove on it shows up after
 * notifyDataSetChanged. New text or file messages are stored locally, appended with status 5 and
 * handed to SendMessageTask, whose result replaces the entry with a sent or not-sent copy. The
 * "ReceiveMessage" broadcast receiver appends incoming messages, sends status acknowledgements
 * back, or updates the status of a message already shown. Long presses build a selection of
 * message times that drives delete and info menu items. Downloads of received attachments run in
 * FileDownloadTask.
 */
package com.evdenor.xnapppresales.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppConstants;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.S3Uploader;

import app.data.AppSettings;
import app.data.RouteInfo;

import messaging.MessageClient;

import messaging.ChatDrawableFactory;
import messaging.ChatManager;
import core.ChatMessage;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.chat.filemanager.ChatAttachment;
import com.evdenor.xnapppresales.forms.ReportsMainV1;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements OnClickListener so that initRevealButtons can send the files, camera, gallery and
 * reports buttons to the single onClick switch below.
 */
public class ChatActivity extends XnappBaseActivity implements
        OnClickListener {
    private ChatAdapter chatAdapter;
    private InputMethodManager inputMethodManager;
    private ImageButton sendButton;
    private ImageButton attachButton;
    private LinearLayout revealLayout;
    private LinearLayout bottomLayout;
    private EditText messageInput;
    private ListView chatList = null;
    private Bitmap capturedBitmap;
    /**
     * Holds the time values of the selected messages, not their ids; delete, highlighting and the
     * single-selection lookup all match messages by time, so two messages with the same time are
     * selected together.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Set by a long press on a row; while true, a plain click on a row toggles its selection
     * instead of opening an attachment. It is cleared again when the selection becomes empty.
     */
    private boolean selectionMode = false;
    private ChatDatabaseAdapter chatDatabase;
    private SimpleDateFormat dateFormat;
    /**
     * Built the same way in onCreate and sendAutoMessage; SendMessageTask puts it into every
     * outgoing payload as "Sender".
     */
    private String senderId = "";
    /**
     * These three are filled by getView only when exactly one of the user's own messages is
     * selected, and menu item 133 passes them to SendMessageInfo.
     */
    private int selectedMessageId;
    private String selectedMessageText;
    private boolean selectedHasAttach;
    /**
     * Only the most recently started download is kept here; downloadAndWriteToFile reports its
     * progress through this field, so it must be set before the task executes.
     */
    private FileDownloadTask downloadTask;
    /**
     * Loaded in onResume for group chats only; SendMessageTask checks that it is non-null and
     * non-empty to choose chat status 5 over 6 for new messages.
     */
    private ArrayList<ChatGroupCreation.ChatGroupInfo> groupMembers;
    private MediaPlayer mediaPlayer;
    /**
     * Handles every "ReceiveMessage" broadcast in one of three ways chosen by the ChatStatus
     * extra: a status update for a message already in the list, an informational line, or a new
     * incoming message followed by an acknowledgement and an alert.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ReceiveMessage")) {
                try {
                    long receiveTime = intent.getExtras().getLong("ReceiveTime");
                    String sender = intent.getExtras().getString("Sender");
                    String message = intent.getExtras().getString("Message");
                    int chatStatus = intent.getExtras().getInt("ChatStatus");
                    int messageStatus = intent.getExtras().getInt("MessageStatus");
                    int messageId = intent.getExtras().getInt("Message_Id");
                    // Chat statuses 7 and 8 are the ones SendMessageTask sends for status-2 and
                    // status-3 acknowledgements in a direct chat. Here the list is searched from
                    // the end for the matching id, only the first match is replaced with a copy
                    // carrying the new status, and the method returns before any sound or
                    // vibration.
                    if (chatStatus == 7 || chatStatus == 8) {
                        for (int i = ChatManager.getInstance().messages.size() - 1; i >= 0; i--) {
                            ChatMessage chatMessage = ChatManager.getInstance().messages.get(i);
                            if (chatMessage.id == messageId) {
                                ChatManager.getInstance().messages.set(i, new ChatMessage(chatMessage.id,
                                        chatMessage.time, chatMessage.read,
                                        chatMessage.sender, chatMessage.pinned, chatMessage.text, chatMessage.isAttachment,
                                        messageStatus, chatMessage.chatType, chatMessage.showDate));
                                if (chatAdapter != null)
                                    chatAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        return;
                    }
                    // These statuses are appended with chat type 3, which getView renders as a
                    // centred info line rather than a bubble. In a group chat the subtitle is
                    // reset to the group name, and the input bar is shown only when that name
                    // contains the user's route code.
                    if (chatStatus == 4 || chatStatus == 3 || chatStatus == 2) {
                        addMessage(messageId, message, false, receiveTime, sender, 3,
                                messageStatus);
                        if (!ChatManager.getInstance().groupName.isEmpty()) {
                            toolbar.setSubtitle(ChatManager.getInstance().groupName);
                            if (!ChatManager.getInstance().groupName.contains(RouteInfo.getRouteCode()))
                                findViewById(R.id.llBottom).setVisibility(View.GONE);
                            else
                                findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Echoes the received MessageStatus back for this message id, addressed to
                        // the group code for chat status 5 and to the sender otherwise;
                        // sendMessages passes it on to SendMessageTask only when it is 2 or 3.
                        if (chatStatus == 5)
                            sendMessages("", false, messageStatus, messageId, ChatManager.getInstance().groupCode, false);
                        else
                            sendMessages("", false, messageStatus, messageId, sender, false);
                        // Incoming messages get chat type 2 in a direct chat and 5 in a group
                        // chat; getView treats both as incoming and aligns them left.
                        if (ChatManager.getInstance().groupName.isEmpty()) {
                            addMessage(messageId, message, false, receiveTime, sender, 2,
                                    messageStatus);
                        } else {
                            addMessage(messageId, message, false, receiveTime, sender, 5,
                                    messageStatus);
                        }
                    }
                    // The ringer mode decides the alert: a sound in normal mode, nothing in silent
                    // mode, and a 500 ms vibration in vibrate mode.
                    chatAdapter.notifyDataSetChanged();
                    //to playing music
                    int audioMode = audioManager.getRingerMode();
                    switch (audioMode) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            // play a sound from the media player
                            mediaPlayer = MediaPlayer.create(ChatActivity.this,
                                    R.raw.s1);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.reset();
                                    mp.release();
                                }
                            });
                            mediaPlayer.start();
                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                            break;
                    }

                } catch (Exception e) {
                    // Any failure while unpacking the extras or updating the list is logged here,
                    // so the broadcast is dropped without the screen crashing.
                    ErrorLogger.logException("BroadcastReceiver", e, getClass().getSimpleName());
                }
            }
        }
    };

    /**
     * Steps run in a fixed order inside a single try: layout, toolbar, receiver, views, database
     * load, adapter, then marking unread messages. An exception at any step leaves every later
     * field unset and logs it.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.chat_actvity_layout);
            // Menu ids: 132 deletes the selection, 133 shows message info, 134 stays hidden, and 1 clears the chat;
            // onToolBarMenuItemSelected handles them.
            initToolbar(false, false, true, true, false, null, new int[]{132, 133, 134, 1},
                    ChatManager.getInstance().chatTitle);
            // The selection items stay hidden until getView finds a selected message and shows
            // them.
            toolbar.getMenu().findItem(132).setVisible(false);
            toolbar.getMenu().findItem(133).setVisible(false);
            toolbar.getMenu().findItem(134).setVisible(false);
            // This is the userId_routeCode form, the own code the chat database uses. onResume
            // checks it against group member codes, and it is sent as "Sender".
            senderId = AppSettings.getUserId() + "_" + RouteInfo.getRouteCode();
            // The permission argument limits delivery to broadcasters that hold that permission.
            IntentFilter messageFilter = new IntentFilter("ReceiveMessage");
            registerReceiver(messageReceiver, messageFilter,
                    "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            sendButton = findViewById(R.id.btnSend);
            attachButton = findViewById(R.id.btnattach);
            // Starts disabled with the greyed icon; refreshSendButton changes this as soon as
            // non-blank text is typed.
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.disable_send_icon);
            attachButton.setImageResource(R.drawable.add_attach_disable);
            initRevealButtons();
            chatDatabase = new ChatDatabaseAdapter(this);
            // A day-level pattern: addMessage formats and parses two times with it to compare
            // calendar days only, and getView uses it for the date header text.
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            messageInput = findViewById(R.id.edtMessage);
            // Enable the send button only when there is text
            messageInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    refreshSendButton();
                }
            });
            // Empties the shared list before loadData runs, so messages left from an earlier chat
            // do not appear alongside this one.
            if (ChatManager.getInstance().messages != null) {
                ChatManager.getInstance().messages.clear();
            }
            chatDatabase.loadData();
            chatList = findViewById(R.id.lv_ChatList);
            chatAdapter = new ChatAdapter(this,
                    R.layout.chat_list_item, ChatManager.getInstance().messages);
            chatList.setAdapter(chatAdapter);
            //Select last message
            chatList.setSelection(chatList.getCount() - 1);
            chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            chatList.setStackFromBottom(true);
            //Loop for updating Unread Message status
            ArrayList<Integer> unreadMessageIds = chatDatabase.getUnreadMessageIds();
            for (int i = 0; i < unreadMessageIds.size(); i++) {
                chatDatabase.updateMessageStatusByColumn(unreadMessageIds.get(i), 3, "MessageReceivedID");
                sendMessages("", false, 3, unreadMessageIds.get(i), ChatManager.getInstance().groupCode, false);
            }
            // Toggles the attachment panel: opening it slides it up, lights the attach icon and
            // hides the keyboard, and closing it slides it down and greys the icon.
            attachButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (revealLayout.getVisibility() == View.GONE) {
                            // prepare the animation and start it
                            revealLayout.setVisibility(View.VISIBLE);
                            revealLayout.startAnimation(AnimationUtils.loadAnimation(ChatActivity.this, R.anim.slid_up));
                            attachButton.setImageResource(R.drawable.add_attach_enable);
                            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                        } else {
                            // prepare the animation and start it
                            revealLayout.setVisibility(View.GONE);
                            revealLayout.startAnimation(AnimationUtils.loadAnimation(ChatActivity.this, R.anim.slid_down));
                            attachButton.setImageResource(R.drawable.add_attach_disable);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.logException("onToolBarMenuItemSelected", ex, getClass().getSimpleName());
                    }
                }
            });
            // When trying to write a message it needs to hide the options
            messageInput.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // when reveal is visible
                    if (revealLayout.getVisibility() == View.VISIBLE) {
                        // prepare the animation and start it
                        revealLayout.setVisibility(View.GONE);
                        revealLayout.startAnimation(AnimationUtils.loadAnimation(ChatActivity.this, R.anim.slid_down));
                        attachButton.setImageResource(R.drawable.add_attach_disable);
                    }

                    // the following makes sure, that the user can write with one click
                    messageInput.requestFocus();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logException("onCreate", e, getClass().getSimpleName());
        }
    }

    /**
     * For a group chat, loads the group details from the database, sets the subtitle from the
     * first entry's label, and hides the input bar unless senderId is one of that entry's
     * comma-separated member codes. For example, member codes "12_R1,15_R2" with senderId "15_R2"
     * keep the bar visible. This path only hides the bar; it never shows it again. An empty result
     * makes get(0) throw, and that exception is logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!ChatManager.getInstance().groupName.isEmpty()) {
                groupMembers = chatDatabase.getGroupDetails(ChatManager.getInstance().groupCode);
                toolbar.setSubtitle(groupMembers.get(0).getLabel());
                if (!Arrays.asList(groupMembers.get(0).getMemberCodes().split(",")).contains(senderId))
                    findViewById(R.id.llBottom).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.logException("onResume", e, getClass().getSimpleName());
        }
    }

    /**
     * Only in a group chat does this open ChatGroupCreation for the current group, with request
     * code 5; an OK result for that code makes onActivityResult finish this screen.
     */
    @Override
    public void onToggleStatusbar() {
        super.onToggleStatusbar();
        try {
            if (!ChatManager.getInstance().groupName.isEmpty()) {
                Intent intent = new Intent(this, ChatGroupCreation.class);
                intent.putExtra("CallingClass", "ChatActivity");
                intent.putExtra("GroupCode", ChatManager.getInstance().groupCode);
                startActivityForResult(intent, 5);
            }
        } catch (Exception e) {
            ErrorLogger.logException("onToggleStatusbar", e, getClass().getSimpleName());
        }
    }

    /**
     * Returns true for the three ids it handles and false otherwise, so other items go back to the
     * caller.
     */
    @Override
    public boolean onToolBarMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 1) {
            // Clearing empties both the shared list and the database rows of the current chat,
            // then refreshes the adapter; choosing No does nothing.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Chat_Msg_Clear))
                    .setPositiveButton(getString(R.string.Msg_Yes),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ChatManager.getInstance().messages.clear();
                                    chatDatabase.deleteCurrentChat();
                                    if (chatAdapter != null)
                                        chatAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(getString(R.string.Msg_No), null).show();
        } else if (id == 132) {
            try {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Chat_Msg_Delete))
                        .setPositiveButton(getString(R.string.Msg_Yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // For each selected time the whole list is scanned; each
                                        // matching message is removed from the list and its rows
                                        // are deleted from the database by time.
                                        for (int i = 0; i < selectedIds.size(); i++) {
                                            for (int j = 0; j < ChatManager.getInstance().messages.size(); j++) {
                                                if (selectedIds.get(i).equals(ChatManager.getInstance().messages.get(j).time)) {
                                                    // If the removed message carried the date header and
                                                    // a message follows it, the header passes to that
                                                    // next message. For example, with A showing the
                                                    // header followed by B on the same day, deleting A
                                                    // makes B show it.
                                                    if (ChatManager.getInstance().messages.get(j).showDate && ChatManager.getInstance().messages.size() > (j + 1))
                                                        ChatManager.getInstance().messages.get(j + 1).showDate = true;
                                                    ChatManager.getInstance().messages.remove(j);
                                                    chatDatabase.deleteChatByTime(selectedIds.get(i));
                                                }
                                            }
                                        }
                                        // After deleting, the selection is cleared, the delete
                                        // item hidden and a fresh adapter set on the list, which
                                        // re-renders every row without the selection styling.
                                        selectedIds.clear();
                                        toolbar.getMenu().findItem(132).setVisible(false);
                                        chatAdapter = new ChatAdapter(ChatActivity.this,
                                                R.layout.chat_list_item, ChatManager.getInstance().messages);
                                        chatList.setAdapter(chatAdapter);
                                        selectionMode = false;
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No), null).show();
            } catch (Exception e) {
                ErrorLogger.logException("onToolBarMenuItemSelected", e, getClass().getSimpleName());
            }
        } else if (id == 133) {
            // Uses the id, text and attachment flag that getView stored when exactly one own
            // message was selected.
            Intent intent = new Intent(this, SendMessageInfo.class);
            intent.putExtra("MessageID", selectedMessageId);
            intent.putExtra("Message", selectedMessageText);
            intent.putExtra("Attach", selectedHasAttach);
            startActivity(intent);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the menu with only the clear-all item, id 1, which onToolBarMenuItemSelected
     * handles.
     */
    @Override
    public void onPrepareToolbarMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 1, 0, getString(R.string.Chat_LblText_ClearAll));
            menu.findItem(1).setIcon(R.drawable.action_uploadlog);
        } catch (Exception e) {
            ErrorLogger.logException("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }

    /**
     * Appends one unread, unpinned message to the shared list without refreshing the adapter, so
     * callers call notifyDataSetChanged themselves. The date header flag is true for the first
     * message and whenever the new message falls on a different day from the last one; formatting
     * each time with dateFormat and parsing it back drops the time of day. For example, a last
     * message at 23:50 and a new one at 00:05 the next day compare unequal and get a header. A
     * parse failure is logged and the message is not added.
     */
    private void addMessage(int id, String message, boolean isAttachment, long time, String sender,
                            int chatType, int status) {
        try {
            if (ChatManager.getInstance().messages.size() == 0)
                ChatManager.getInstance().messages.add(new ChatMessage(id, time, false, sender, false, message, isAttachment, status, chatType, true));
            else {
                int lastIndex = ChatManager.getInstance().messages.size() - 1;
                // show the date header only when the day changes
                if (dateFormat.parse(dateFormat.format(new Date(ChatManager.getInstance().messages.get(lastIndex).time))).compareTo(
                        dateFormat.parse(dateFormat.format(new Date(time)))) != 0)
                    ChatManager.getInstance().messages.add(new ChatMessage(id, time, false, sender, false, message, isAttachment, status, chatType, true));
                else
                    ChatManager.getInstance().messages.add(new ChatMessage(id, time, false, sender, false, message, isAttachment, status, chatType, false));
            }
        } catch (Exception e) {
            ErrorLogger.logException("addMessage", e, getClass().getSimpleName());
        }
    }

    /**
     * Sends a status-2 update for messageId. Type 5 addresses the sender and sets the attachment
     * flag, which SendMessageTask turns into chat status 9; other types pass url as the receiver
     * with the flag off, giving chat status 7.
     */
    public void sendAutoMessage(int messageType, String url, int messageId, String sender) {
        senderId = AppSettings.getUserId() + "_" + RouteInfo.getRouteCode();
        if (messageType == 5)
            sendMessages("", false, 2, messageId, sender, true);
        else
            sendMessages("", false, 2, messageId, url, false);
    }

    /**
     * Takes one of three paths. Status 2 or 3 is an acknowledgement for an existing id and only
     * starts SendMessageTask. Any other status with non-blank text stores, sends and appends a new
     * message. Blank text shows a toast. SendMessageTask gets its arguments as strings in this
     * order: text, receiver, list position, hidden flag, id, status, attachment flag.
     */
    private void sendMessages(String message, boolean hiddenMessage, int status, int id, String receiver, boolean isAttachment) {
        try {
            if (status == 2 || status == 3) {
                new SendMessageTask().execute(message, receiver, String.valueOf(ChatManager.getInstance().messages.size()),
                        String.valueOf(hiddenMessage), String.valueOf(id), String.valueOf(status), String.valueOf(isAttachment));
            } else if (!message.trim().isEmpty()) {
                // Direct chats store the message with chat status 1 and group chats with 4; the
                // returned database id becomes the message id in both the payload and the list.
                int insertId;
                long messageTime = System.currentTimeMillis();
                int chatStatus;
                if (ChatManager.getInstance().groupName.isEmpty()) {
                    chatStatus = 1;
                    insertId = chatDatabase.insertChatMessage(chatStatus, senderId,
                            ChatManager.getInstance().groupCode, message, messageTime, hiddenMessage, -1, 0);
                } else {
                    chatStatus = 4;
                    insertId = chatDatabase.insertChatMessage(chatStatus, senderId,
                            ChatManager.getInstance().groupCode, message, messageTime, hiddenMessage, -1, 0);
                }
                // The task is started before addMessage, so the list size passed here is exactly
                // the index the new message receives; onPostExecute treats the value sendMessage
                // returns as that index.
                new SendMessageTask().execute(message, receiver, String.valueOf(ChatManager.getInstance().messages.size()),
                        String.valueOf(hiddenMessage), String.valueOf(insertId), String.valueOf(status), String.valueOf(isAttachment));
                // The hidden flag is stored as the list entry's attachment flag. For posts from
                // showPostConfirmation it is true, and the text is a local file path that getView
                // and openFile read directly. The empty sender marks the message as the user's
                // own.
                addMessage(insertId, message, hiddenMessage, messageTime, "", chatStatus, status);
                chatAdapter.notifyDataSetChanged();
                messageInput.setText("");
            } else
                Toast.makeText(this, "Empty message not allowed",
                        Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ErrorLogger.logException("sendMessages", e, getClass().getSimpleName());
        }
    }

    /**
     * Shows a confirmation dialog that previews what will be posted. Types 1 and 2 show an image:
     * isVideo 1 builds a drawable from the image path, 2 a micro thumbnail of the video. Types 3
     * and 4 show only the file name, the text after the last "/", so "/a/b/report.pdf" shows
     * "report.pdf".
     */
    private void showPostConfirmation(int messageType, final String url, int isVideo) {
        LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
        final View dialogView = inflater.inflate(R.layout.chat_post_confirmation, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(ChatActivity.this).create();
        alertDialog.setView(dialogView);
        ImageView iv = dialogView.findViewById(R.id.chat_img);
        TextView tv = dialogView.findViewById(R.id.chat_file);
        if (messageType == 1 || messageType == 2) {
            iv.setVisibility(View.VISIBLE);
            if (isVideo == 1) {
                BitmapDrawable drawable = new ChatDrawableFactory(ChatActivity.this).createImageDrawable(url);
                iv.setImageDrawable(drawable);
            } else if (isVideo == 2) {
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(url,
                        Thumbnails.MICRO_KIND);
                BitmapDrawable drawable = new ChatDrawableFactory(ChatActivity.this).fromBitmap(thumbnail);
                iv.setImageDrawable(drawable);
            }
        } else if (messageType == 3 || messageType == 4) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(url.substring(url.lastIndexOf("/") + 1));
        }
        // Posting sends the path with the hidden flag set and status 5, so sendMessages stores it
        // as a new message and SendMessageTask uploads the file before sending.
        dialogView.findViewById(R.id.btnPost).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessages(url, true, 5, 0, ChatManager.getInstance().groupCode, false);
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btnCancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Results are handled only when the result code is OK. Request codes map to the camera (1),
     * gallery (2), file picker (3), reports screen (4) and group screen (5), matching the codes
     * set in onClick, onRequestPermissionsResult and onToggleStatusbar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 1) {
                    // Received result from Camera
                    if (data != null)
                        capturedBitmap = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (capturedBitmap != null) {
                        capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        //save image
                        Uri uri = insertBitmapToMediaStore(getApplicationContext(), capturedBitmap);
                        String Path = getFilePathFromUri(uri);
                        showPostConfirmation(1, Path, 0);
                    }
                } else if (requestCode == 2) {
                    // called when user chooses an item from the gallery
                    try {
                        Uri selectedImageUri = data.getData();
                        int isVideo = 0;
                        // The media kind comes from the URI text: "images" means an image, "video"
                        // a video, and anything else leaves 0, for which showPostConfirmation sets
                        // no preview.
                        if (selectedImageUri.toString().contains("images"))
                            isVideo = 1; // Images
                        else if (selectedImageUri.toString().contains("video"))
                            isVideo = 2; // Video
                        String url = getFilePathFromUri(selectedImageUri);
                        showPostConfirmation(2, url, isVideo);
                    } catch (Exception e) {
                        // Errors on this path are printed to standard output rather than passed to
                        // ErrorLogger.
                        System.out.println("FileNotFoundException = " + e.toString());
                    }
                } else if (requestCode == 3) {
                    // The file picker and the reports screen both return the chosen path in the
                    // "filePath" extra.
                    String filePath = data.getExtras().getString("filePath");
                    showPostConfirmation(3, filePath, 0);
                } else if (requestCode == 4) {
                    String filePath = data.getExtras().getString("filePath");
                    showPostConfirmation(4, filePath, 0);
                } else if (requestCode == 5)
                    finish();
            } catch (Exception e) {
                ErrorLogger.logException("onActivityResult", e, getClass().getSimpleName());
            }
        }
    }

    /**
     * The camera is started here only when CAMERA is already granted; otherwise checkPermissions
     * is given request code 2 and onRequestPermissionsResult starts the camera once it is granted.
     * The gallery starts its own picker with code 2 and returns early; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        int requestCode = 0;
        switch (v.getId()) {
            case R.id.camera:
                if (PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.CAMERA},
                        2))
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                else
                    return;
                requestCode = 1;
                break;
            case R.id.gallery:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                // The wildcard type combined with EXTRA_MIME_TYPES lets the picker offer both
                // images and videos.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivityForResult(intent, 2);
                return;
            case R.id.files:
                intent = new Intent(getApplicationContext(), ChatAttachment.class);
                requestCode = 3;
                break;
            case R.id.tr_reoprts:
                intent = new Intent(this, ReportsMainV1.class);
                intent.putExtra("CALLING_FROM_CHAT", true);
                requestCode = 4;
                break;
            default:
                return;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Saves the bitmap through MediaStore.Images.Media.insertImage with the title "Title" and
     * returns the content URI string it gives back, parsed into a Uri.
     */
    public Uri insertBitmapToMediaStore(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Maps stored statuses 0 to 3 to their labels and any other value to an empty string; getView
     * handles status 5 on its own and shows "Sending" instead.
     */
    private String getMessageStatusText(int status) {
        try {
            switch (status) {
                case 0:
                    return getString(R.string.Chat_LblText_Not_Sent);
                case 1:
                    return getString(R.string.Chat_LblText_Sent);
                case 2:
                    return getString(R.string.Chat_LblText_Delivered);
                case 3:
                    return getString(R.string.Chat_LblText_Read);
                default:
                    return "";
            }
        } catch (Exception e) {
            ErrorLogger.logException("getMessageStatus", e, getClass().getSimpleName());
        }
        return "";
    }

    /**
     * Whitespace-only input counts as empty, so typing "   " keeps the button disabled with the
     * greyed icon.
     */
    private void refreshSendButton() {
        try {
            boolean enableButton = !messageInput.getText().toString().trim().isEmpty();
            if (enableButton)
                sendButton.setBackgroundResource(R.drawable.send_icon);
            else
                sendButton.setBackgroundResource(R.drawable.disable_send_icon);
            sendButton.setEnabled(enableButton);
        } catch (Exception ex) {
            ErrorLogger.logException("enableSubmitIfReady", ex, getClass().getSimpleName());

        }
    }

    private void initRevealButtons() {
        try {
            revealLayout = findViewById(R.id.reveal_items);
            bottomLayout = findViewById(R.id.llBottom1);
            // get the button instances
            ImageButton files = findViewById(R.id.files);
            ImageButton camera = findViewById(R.id.camera);
            ImageButton gallery = findViewById(R.id.gallery);
            ImageButton reports = findViewById(R.id.tr_reoprts);

            files.setOnClickListener(this);
            camera.setOnClickListener(this);
            gallery.setOnClickListener(this);
            reports.setOnClickListener(this);
        } catch (Exception ex) {
            ErrorLogger.logException("intRevealAnimation", ex, getClass().getSimpleName());
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row the content resolver returns for the URI;
     * a query with no rows makes getString throw, and the exception reaches the caller's catch
     * after the cursor is closed.
     */
    public String getFilePathFromUri(Uri uri) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri,
                null, null, null, null);
        try {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        } finally {
            cursor.close();
        }
        return path;
    }

    private void openFile(String url) {
        try {
            Intent intent = null;
            if (ChatManager.getInstance().getFileType(url).equals("Video")) {
                Uri videoURI = Uri.fromFile(new File(url));
                intent = new Intent(Intent.ACTION_VIEW, videoURI);
                intent.setDataAndType(videoURI, "video/*");
            } else if (ChatManager.getInstance().getFileType(url).equals("Files")) {
                intent = new Intent(Intent.ACTION_VIEW);
                if (url.contains(".txt")) {
                    intent.setDataAndType(Uri.fromFile(new File(url)), "text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else {
                    File file = new File(url);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/" + getFileExtension(file));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(Intent.createChooser(intent, "Open File"));
                    return;
                }

            } else {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + url), "image/*");
            }
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException("displayFiles", e, getClass().getSimpleName());
        }
    }

    /**
     * Downloads the URL into the Chat folder under STORAGE_PATH, named by ChatManager.getFileName.
     * Mobile data is checked first and uses the Apache HttpClient; otherwise Wi-Fi or an emulator
     * uses HttpURLConnection with a 30 second connect timeout. With neither, no stream is opened
     * and only a log entry is written.
     */
    private boolean downloadAndWriteToFile(String url) {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        FileOutputStream fileOutput = null;
        File getFile = null;
        long bytes = -2;
        try {
            File chatDir = new File(AppConstants.STORAGE_PATH + "/Chat");
            // Creates the folder, including any missing parents, before any file is written into
            // it.
            if (!chatDir.isDirectory() || !chatDir.exists()) {
                chatDir.mkdirs();
            }
            byte[] buffer = null;
            //For emulator or 3g network
            boolean isEmulator;
            try {
                // A Build.BRAND of "generic" is treated as an emulator, so a download is still
                // tried without a detected Wi-Fi or mobile network.
                isEmulator = "generic".equals(Build.BRAND.toLowerCase());
            } catch (Exception ex) {
                ErrorLogger.logMessage("downloadAndWriteToFile: isEmulator is null ", getClass().getSimpleName());
                isEmulator = false;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean is3g;
            boolean isWifi;
            try {
                // getNetworkInfo can return null for a network type the device lacks; the catch
                // turns that into false instead of failing the download.
                is3g = connectivityManager.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            } catch (Exception ex) {
                ErrorLogger.logMessage("downloadAndWriteToFile: is3g is null ", getClass().getSimpleName());
                is3g = false;
            }
            try {
                isWifi = connectivityManager.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            } catch (Exception ex) {
                ErrorLogger.logMessage("downloadAndWriteToFile: isWifi is null ", getClass().getSimpleName());
                isWifi = false;
            }
            if (is3g) {
                buffer = new byte[1024];
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet();
                get.setURI(new URI(url));
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                bytes = entity.getContentLength();
                inputStream = new BufferedInputStream(entity.getContent());
            } else if (isWifi || isEmulator) {
                buffer = new byte[1024];
                connection = (HttpURLConnection) (new URL(url)).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.connect();
                bytes = connection.getContentLength();
                inputStream = connection.getInputStream();
            }
            long bytesread = 0;
            int byteread = 0;
            String fileName = ChatManager.getInstance().getFileName(url);
            if (inputStream != null) {
                getFile = new File(chatDir, fileName);
                // The canonical path check rejects names that resolve outside the Chat folder,
                // such as ones containing "..", and the IOException falls into the general catch
                // below.
                if (!isInsideFolder(chatDir, getFile))
                    throw new IOException("File name outside chat folder: " + fileName);
                if (!getFile.exists())
                    getFile.createNewFile();
                fileOutput = new FileOutputStream(getFile);
                // Copies in 1 KB chunks and reports progress scaled to 80: with a known length of
                // 1024 bytes, 512 bytes read reports 40.
                while ((byteread = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, byteread);
                    bytesread += byteread;
                    downloadTask.reportProgress((int) ((bytesread / (float) bytes) * 80));
                }
            } else {
                ErrorLogger.logMessage("downloadAndWriteToFile: inputStream is null ", getClass().getSimpleName());
                bytes = -1;
            }
        } catch (UnknownHostException e) {
            ErrorLogger.logException("UnknownHostException downloadAndWriteToFile", e, getClass().getSimpleName());
            bytes = -2;
        } catch (ConnectException e) {
            ErrorLogger.logException("ConnectException downloadAndWriteToFile", e, getClass().getSimpleName());
            bytes = -2;
        } catch (MalformedURLException e) {
            ErrorLogger.logException("MalformedURLException downloadAndWriteToFile", e, getClass().getSimpleName());
            bytes = -2;
        } catch (ConnectTimeoutException e) {
            ErrorLogger.logException("ConnectTimeoutException downloadAndWriteToFile", e, getClass().getSimpleName());
            bytes = -2;
        } catch (Exception e) {
            ErrorLogger.logException("downloadAndWriteToFile", e, getClass().getSimpleName());
            bytes = -1;
            if (fileOutput != null)
                getFile.delete();
        } finally {
            // The streams are closed separately so that a failure closing the output still lets
            // the input close and the connection disconnect.
            try {
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (Exception e) {
                        ErrorLogger.logMessage("Exception in Closing FileOutputsream ", getClass().getSimpleName());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        ErrorLogger.logMessage("Exception in Closing inputStream ", getClass().getSimpleName());
                    }
                }
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
                ErrorLogger.logException("selectEachMessage", e, getClass().getSimpleName());
            }
        }
        if (bytes == 0)
            ErrorLogger.logMessage("downloadAndWriteToFile: empty file downloaded ", getClass().getSimpleName());
        // The method returns false on every path, so FileDownloadTask.onPostExecute refreshes the
        // list after each download whenever the adapter exists.
        return false;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * to the base so that a sibling such as "/x/Chat2/f" does not pass as inside "/x/Chat".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Returns the text after the last dot only when the dot is neither first nor last: "a.pdf"
     * gives "pdf", while ".hidden" and "name." give an empty string.
     */
    private static String getFileExtension(File f) {
        String ext = "";
        int i = f.getName().lastIndexOf(".");

        if (i > 0 && i < f.getName().length() - 1) {
            ext = f.getName().substring(i + 1);
        }
        return ext;
    }

    /**
     * Request code 2 comes from the camera branch of onClick; when the first permission is granted
     * the camera starts with request code 1, as it would have started there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            if (grantResults.length > 0) {
                if (requestCode == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException("onRequestPermissionsResult", e, getClass().getName());
        }
    }

    /**
     * Unregisters the receiver that onCreate registered, so no broadcast reaches this instance
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageReceiver);
    }

    /**
     * Takes a View so it can serve as a click handler. Status 5 marks the message as new and
     * pending: sendMessages stores and appends it, and getView shows "Sending" until onPostExecute
     * sets its status.
     */
    public void send(View v) {
        sendMessages(messageInput.getText().toString(), false, 5, 0, ChatManager.getInstance().groupCode, false);
        chatList.setSelection(chatList.getCount() - 1);
    }

    /**
     * Back first clears an active selection and rebuilds the adapter to remove the highlighting.
     * With nothing selected, it resets the shared group code, title and group name that other
     * screens read, then finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedIds.size() > 0) {
                selectedIds.clear();
                toolbar.getMenu().findItem(132).setVisible(false);
                chatAdapter = new ChatAdapter(ChatActivity.this,
                        R.layout.chat_list_item, ChatManager.getInstance().messages);
                chatList.setAdapter(chatAdapter);
                selectionMode = false;
            } else {
                ChatManager.getInstance().groupCode = "";
                ChatManager.getInstance().chatTitle = "";
                ChatManager.getInstance().groupName = "";
                finish();
            }
        }
        return false;
    }

    /**
     * Looks up each row view once when a row is inflated; getView keeps the result as the row's
     * tag and reuses it for recycled rows.
     */
    private ViewHolder buildViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.messageView = view.findViewById(R.id.tv_msg);
        viewHolder.ackView = view.findViewById(R.id.tv_ack);
        viewHolder.senderNameView = view.findViewById(R.id.tvSenderName);
        viewHolder.infoView = view.findViewById(R.id.tvInfo);
        viewHolder.dateView = view.findViewById(R.id.tvDate);
        viewHolder.attachImage = view.findViewById(R.id.ivAttach);
        viewHolder.attachIcon = view.findViewById(R.id.ivAttachVideo);
        viewHolder.contentLayout = view.findViewById(R.id.content);
        viewHolder.contentWithBackground = view.findViewById(R.id.contentWithBackground);
        viewHolder.sendTimeView = view.findViewById(R.id.tvSendTime);
        viewHolder.receiveTimeView = view.findViewById(R.id.tvReceiveTime);
        viewHolder.progressPercentView = view.findViewById(R.id.tvprogress_percentage);
        viewHolder.progressBar = view.findViewById(R.id.progressBar);
        viewHolder.markerProgress = view.findViewById(R.id.marker_progress);
        viewHolder.itemLayout = view.findViewById(R.id.lstLayout);
        return viewHolder;
    }

    /**
     * Statuses 1 and 4 place the bubble on the right with the outgoing background and the send
     * time. Every other value places it on the left with the incoming background and the receive
     * time. Each branch clears the opposite parent rule because recycled rows keep the rules set
     * by their previous message.
     */
    private void setAlignment(ViewHolder vh, int chatStatus) {
        try {
            int gravity;
            if (chatStatus == 1 || chatStatus == 4) {
                vh.contentWithBackground.setBackgroundResource(R.drawable.out_message_bg);
                LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams) vh.contentWithBackground.getLayoutParams();
                backgroundParams.gravity = Gravity.RIGHT;

                vh.contentWithBackground.setLayoutParams(backgroundParams);
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) vh.contentLayout.getLayoutParams();
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                vh.contentLayout.setLayoutParams(contentParams);
                // Message specific alignment
                LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) vh.messageView.getLayoutParams();
                gravity = Gravity.RIGHT;
                messageParams.gravity = gravity;
                vh.messageView.setLayoutParams(messageParams);
                LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) vh.sendTimeView.getLayoutParams();
                timeParams.gravity = Gravity.RIGHT;
                vh.sendTimeView.setLayoutParams(timeParams);
                vh.sendTimeView.setVisibility(View.VISIBLE);
                vh.receiveTimeView.setVisibility(View.GONE);
            } else {
                vh.contentWithBackground.setBackgroundResource(R.drawable.in_message_bg);
                LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams) vh.contentWithBackground.getLayoutParams();
                backgroundParams.gravity = Gravity.LEFT;

                vh.contentWithBackground.setLayoutParams(backgroundParams);
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) vh.contentLayout.getLayoutParams();
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                vh.contentLayout.setLayoutParams(contentParams);
                // Message specific alignment
                LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) vh.messageView.getLayoutParams();
                gravity = Gravity.LEFT;
                messageParams.gravity = gravity;
                vh.messageView.setLayoutParams(messageParams);
                LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) vh.receiveTimeView.getLayoutParams();
                timeParams.gravity = Gravity.LEFT;
                vh.receiveTimeView.setLayoutParams(timeParams);
                vh.receiveTimeView.setVisibility(View.VISIBLE);
                vh.sendTimeView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.logException("setAlignment", ex, getClass().getSimpleName());
        }
    }

    /**
     * Sends one payload through a new MessageClient built from the stored settings. The result
     * list holds the status it was given, then the value sendMessage returned; when an exception
     * comes first the list is shorter, and onPostExecute's get(1) throws and is logged.
     */
    private class SendMessageTask extends AsyncTask<String, Void, ArrayList<Integer>> {
        @Override
        protected ArrayList<Integer> doInBackground(String... params) {
            ArrayList<Integer> statusList = new ArrayList<>();
            try {
                MessageClient messageClient = new MessageClient(AppSettings.getServerUrl(), AppSettings.getApiKey(),
                        AppSettings.getAppKey(), ChatManager.getInstance().userList, AppSettings.getDeviceKey(), AppSettings.getSessionKey(),
                        AppSettings.getTokenKey());
                Map<String, Object> data = new HashMap<>();
                data.put("Sender", senderId);
                data.put("Message_Id", params[4]);
                data.put("MessageStatus", params[5]);
                statusList.add(Integer.valueOf(params[5]));
                // Status 3 sends chat status 10 with the group code in a group chat and 8
                // otherwise; status 2 sends 9 when the attachment flag is set and 7 otherwise.
                // Both stamp the current time as "ReceiveTime" and send an empty message text.
                if (Integer.valueOf(params[5]) == 3) {
                    if (!ChatManager.getInstance().groupName.isEmpty()) {
                        data.put("ChatStatus", 10);
                        data.put("GroupCode", ChatManager.getInstance().groupCode);
                    } else
                        data.put("ChatStatus", 8);
                    data.put("ReceiveTime", System.currentTimeMillis());
                    statusList.add(messageClient.sendMessage("", params[1], Integer.valueOf(params[2]), data));
                } else if (Integer.valueOf(params[5]) == 2) {
                    data.put("ChatStatus", Boolean.valueOf(params[6]) ? 9 : 7);
                    data.put("ReceiveTime", System.currentTimeMillis());
                    statusList.add(messageClient.sendMessage("", params[1], Integer.valueOf(params[2]), data));
                } else {
                    int chatStatus;
                    // Any other status is a new message. Chat status 5 with the group code
                    // requires groupMembers loaded by onResume; otherwise 6 is used.
                    if (groupMembers != null && groupMembers.size() > 0) {
                        chatStatus = 5;
                        data.put("GroupCode", ChatManager.getInstance().groupCode);
                    } else
                        chatStatus = 6;
                    data.put("ChatStatus", chatStatus);
                    // For a hidden message the text is a local file path; the file is uploaded
                    // with S3Uploader first, and the URL it returns is sent in its place.
                    if (Boolean.valueOf(params[3])) {
                        String url = new S3Uploader().uploadImage(params[0], ChatManager.getInstance().getFileName(params[0]));
                        statusList.add(messageClient.sendMessage(url, params[1], Integer.valueOf(params[2]), data));
                    } else
                        statusList.add(messageClient.sendMessage(params[0], params[1], Integer.valueOf(params[2]), data));
                }
            } catch (Exception ex) {
                ErrorLogger.logException("doInBackground", ex, SendMessageTask.class.getSimpleName());
            }
            return statusList;
        }

        @Override
        protected void onPostExecute(ArrayList<Integer> resultList) {
            super.onPostExecute(resultList);
            try {
                int messageStatus = resultList.get(0);
                int messagePosition = resultList.get(1);
                // Only new messages, status 5, update the list. The returned value is used as the
                // list index, and the entry there is replaced with status 1 or 0, also saved by
                // time in the database. For example, a result of -4 sets the message at index 4 to
                // status 0.
                if (messageStatus == 5) {
                    int status;
                    // a negative position means the message was not sent
                    if (messagePosition > -1)
                        status = 1;
                    else {
                        status = 0;
                        messagePosition = messagePosition * -1;
                    }
                    ChatMessage chatMessage = ChatManager.getInstance().messages.get(messagePosition);
                    ChatManager.getInstance().messages.set(messagePosition, new ChatMessage(chatMessage.id, chatMessage.time,
                            chatMessage.read, chatMessage.sender, chatMessage.pinned, chatMessage.text, chatMessage.isAttachment,
                            status, chatMessage.chatType, chatMessage.showDate));
                    chatDatabase.updateMessageStatusByTime(chatMessage.time, status);
                    chatAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                ErrorLogger.logException("onPostExecute", e, SendMessageTask.class.getSimpleName());
            }
        }
    }

    /**
     * Caches the views of one chat row so that getView and FileDownloadTask can reach them without
     * new lookups.
     */
    private class ViewHolder {
        private TextView messageView;
        private TextView ackView;
        private TextView sendTimeView;
        private TextView receiveTimeView;
        private TextView senderNameView;
        private TextView dateView;
        private TextView progressPercentView;
        private TextView infoView;
        private LinearLayout contentLayout;
        private LinearLayout contentWithBackground;
        private ImageView attachImage;
        private ImageView attachIcon;
        private ProgressBar progressBar;
        private ProgressBar markerProgress;
        private RelativeLayout itemLayout;
    }

    /**
     * Shows the row's progress bar and percentage text before the download, runs
     * downloadAndWriteToFile on the background thread, then hides both views. The views belong to
     * the row as it was when the download started, and a recycled row may by then show another
     * message.
     */
    private class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {
        private String fileUrl;
        private ProgressBar progressBar;
        private TextView progressText;

        FileDownloadTask(String fileUrl, ViewHolder holder, int position) {
            this.fileUrl = fileUrl;
            progressBar = holder.progressBar;
            progressText = holder.progressPercentView;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            return downloadAndWriteToFile(fileUrl);
        }

        /**
         * publishProgress is protected, so downloadAndWriteToFile reaches it through this method
         * on the task held in downloadTask.
         */
        void reportProgress(int progress) {
            publishProgress(progress);
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            super.onPostExecute(downloaded);
            if (!downloaded && chatAdapter != null)
                chatAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Renders each row from the shared ChatManager list, which is the same list the adapter was
     * built with, and attaches the click and long-press handlers for opening, downloading and
     * selecting messages.
     */
    private class ChatAdapter extends ArrayAdapter<ChatMessage> {

        ChatAdapter(Context context, int textViewResourceId,
                    List<ChatMessage> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View v = convertView;
            final ViewHolder viewHolder;
            try {
                final ChatMessage data = ChatManager.getInstance().messages.get(position);
                //Set Date
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                // Recycled rows reuse the ViewHolder stored as their tag; new rows are inflated
                // and get a holder built once.
                if (v != null)
                    viewHolder = (ViewHolder) v.getTag();
                else {
                    LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
                    v = inflater.inflate(R.layout.chat_list_item, null);
                    viewHolder = buildViewHolder(v);
                    v.setTag(viewHolder);
                }
                if (viewHolder != null) {
                    // Every chat type other than 2 and 5 is drawn as outgoing. Its side comes from
                    // whether the current chat is a group, 4, or not, 1, and not from the
                    // message's own type.
                    if (data.chatType != 2 && data.chatType != 5) {
                        // outgoing message
                        viewHolder.ackView.setVisibility(View.VISIBLE);
                        int ChatStatus;
                        if (ChatManager.getInstance().groupName.isEmpty()) {
                            ChatStatus = 1;
                        } else
                            ChatStatus = 4;
                        setAlignment(viewHolder, ChatStatus);
                        viewHolder.sendTimeView.setText(timeFormat.format(new Date(data.time)));
                        viewHolder.senderNameView.setVisibility(View.GONE);
                        viewHolder.markerProgress.setVisibility(View.VISIBLE);
                        viewHolder.ackView.setText(getString(R.string.Chat_LblText_Sending));
                    } else {
                        viewHolder.ackView.setVisibility(View.GONE);
                        viewHolder.markerProgress.setVisibility(View.GONE);
                        setAlignment(viewHolder, data.chatType);
                        viewHolder.receiveTimeView.setText(timeFormat.format(new Date(data.time)));
                        if (ChatManager.getInstance().groupName.isEmpty())
                            viewHolder.senderNameView.setVisibility(View.GONE);
                        else {
                            viewHolder.senderNameView.setVisibility(View.VISIBLE);
                            // In a group chat, incoming rows show the sender's name looked up in
                            // the chat database from the stored sender code.
                            viewHolder.senderNameView.setText(chatDatabase.getUserName(data.sender));
                        }
                    }
                    if (data.showDate) {
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                        viewHolder.dateView.setText(dateFormat.format(new Date(data.time)));
                    } else
                        viewHolder.dateView.setVisibility(View.GONE);
                    // Type 3 rows hide the message bubble and show only the text as an info line,
                    // as the receiver adds for chat statuses 2, 3 and 4.
                    if (data.chatType == 3) {
                        viewHolder.infoView.setVisibility(View.VISIBLE);
                        viewHolder.infoView.setText(data.text);
                        viewHolder.contentLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.infoView.setVisibility(View.GONE);
                        viewHolder.contentLayout.setVisibility(View.VISIBLE);
                    }
                    // Text containing the attachment marker is a received file reference. Its
                    // local copy is looked up in the Chat folder by file name: if present, a video
                    // thumbnail, a file icon with the name, or the image itself is shown; if
                    // absent, a type icon plus a download image is shown.
                    if (data.text.contains(AppSettings.getAttachmentMarker())) {
                        viewHolder.messageView.setVisibility(View.GONE);
                        viewHolder.attachImage.setVisibility(View.VISIBLE);
                        final String url = AppConstants.STORAGE_PATH + "/Chat/" + ChatManager.getInstance().getFileName(data.text);
                        File myFile = new File(url);
                        if (myFile.exists()) {
                            if (ChatManager.getInstance().getFileType(url).equals("Video")) {
                                viewHolder.attachIcon.setVisibility(View.VISIBLE);
                                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(url,
                                        Thumbnails.MINI_KIND);
                                if (thumbnail != null) {
                                    BitmapDrawable drawable = new ChatDrawableFactory(ChatActivity.this).fromBitmap(thumbnail);
                                    viewHolder.attachImage.setImageDrawable(drawable);
                                }
                            } else if (ChatManager.getInstance().getFileType(url).equals("Files")) {
                                viewHolder.attachIcon.setVisibility(View.GONE);
                                viewHolder.messageView.setVisibility(View.VISIBLE);
                                viewHolder.attachImage.setImageResource(R.drawable.action_notes);
                                viewHolder.messageView.setText(ChatManager.getInstance().getFileName(url));
                            } else {
                                viewHolder.attachIcon.setVisibility(View.GONE);
                                BitmapDrawable drawable = new ChatDrawableFactory(ChatActivity.this).createPathDrawable(myFile.getAbsolutePath());
                                viewHolder.attachImage.setImageDrawable(drawable);
                            }
                        } else {
                            viewHolder.attachIcon.setVisibility(View.VISIBLE);
                            if (ChatManager.getInstance().getFileType(data.text).equals("Image")) {
                                viewHolder.attachIcon.setImageResource(R.drawable.action_image);
                            } else if (ChatManager.getInstance().getFileType(data.text).equals("Files")) {
                                viewHolder.attachIcon.setImageResource(R.drawable.icon_file);
                            } else {
                                viewHolder.attachIcon.setImageResource(R.drawable.lv_icon_media);
                            }
                            // A visible progress bar means a download is under way for this row,
                            // so the download image stays hidden until the task hides the bar.
                            if (viewHolder.progressBar.getVisibility() != View.GONE) {
                                viewHolder.attachImage.setVisibility(View.INVISIBLE);
                            } else {
                                BitmapDrawable drawable = new ChatDrawableFactory(ChatActivity.this).fromResource(R.drawable.chat_download);
                                viewHolder.attachImage.setImageDrawable(drawable);
                            }
                        }
                    } else if (data.isAttachment) {
                        viewHolder.messageView.setVisibility(View.GONE);
                        viewHolder.attachImage.setVisibility(View.VISIBLE);
                        File myFile = new File(data.text);
                        if (myFile.exists()) {
                            if (ChatManager.getInstance().getFileType(data.text).equals("Video")) {
                                viewHolder.attachIcon.setVisibility(View.VISIBLE);
                                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(data.text,
                                        Thumbnails.MINI_KIND);
                                if (thumbnail != null) {
                                    BitmapDrawable drawable = new ChatDrawableFactory(ChatActivity.this).fromBitmap(thumbnail);
                                    viewHolder.attachImage.setImageDrawable(drawable);
                                }
                            } else if (ChatManager.getInstance().getFileType(data.text).equals("Files")) {
                                viewHolder.attachIcon.setVisibility(View.GONE);
                                viewHolder.messageView.setVisibility(View.VISIBLE);
                                viewHolder.attachImage.setImageResource(R.drawable.action_notes);
                                viewHolder.messageView.setText(ChatManager.getInstance().getFileName(data.text));
                            } else {
                                viewHolder.attachIcon.setVisibility(View.GONE);
                                BitmapDrawable drawable = new ChatDrawableFactory(ChatActivity.this).createPathDrawable(myFile.getAbsolutePath());
                                viewHolder.attachImage.setImageDrawable(drawable);
                            }
                        }
                    } else {
                        viewHolder.attachImage.setVisibility(View.GONE);
                        viewHolder.attachIcon.setVisibility(View.GONE);
                        viewHolder.messageView.setVisibility(View.VISIBLE);
                        viewHolder.messageView.setText(data.text);
                    }
                    // Status 5 keeps the sending marker and label; any other status hides the
                    // marker and shows the label from getMessageStatusText.
                    if (data.status == 5) {
                        viewHolder.markerProgress.setVisibility(View.VISIBLE);
                        viewHolder.ackView.setText(getString(R.string.Chat_LblText_Sending));
                    } else {
                        viewHolder.markerProgress.setVisibility(View.GONE);
                        viewHolder.ackView.setText(getMessageStatusText(data.status));
                    }
                    // A selected row is greyed and switches the screen into selection state: the
                    // delete item is shown, the send button and input are disabled, and the
                    // attachment panel is closed and disabled. The menu changes are posted to the
                    // toolbar so that they run after getView returns.
                    if (selectedIds.contains(data.time)) {
                        viewHolder.itemLayout.setBackgroundColor(Color.LTGRAY);
                        toolbar.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbar.getMenu().findItem(132).setVisible(true);
                                toolbar.getMenu().findItem(133).setVisible(false);
                            }
                        });
                        bottomLayout.setBackgroundColor(getResources().getColor(R.color.light_white));
                        sendButton.setEnabled(false);
                        messageInput.setFocusable(false);
                        if (revealLayout.getVisibility() == View.VISIBLE) {
                            // prepare the animation and start it
                            revealLayout.setVisibility(View.GONE);
                            revealLayout.startAnimation(AnimationUtils.loadAnimation(ChatActivity.this, R.anim.slid_down));
                            attachButton.setImageResource(R.drawable.add_attach_disable);
                        }
                        attachButton.setEnabled(false);
                    } else {
                        viewHolder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // With nothing selected, every rendered row restores the input bar, hides both
                    // selection items and leaves selection mode.
                    if (selectedIds.size() == 0) {
                        toolbar.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbar.getMenu().findItem(132).setVisible(false);
                                toolbar.getMenu().findItem(133).setVisible(false);
                            }
                        });
                        bottomLayout.setBackgroundColor(Color.WHITE);
                        refreshSendButton();
                        messageInput.requestFocus();
                        messageInput.setFocusableInTouchMode(true);
                        messageInput.setFocusable(true);
                        attachButton.setEnabled(true);
                        selectionMode = false;
                    }
                    // With exactly one selection the list is searched for its time; the comparison
                    // unboxes the stored Long. Only the user's own messages, types 1 and 4, show
                    // the info item and record the details menu 133 sends.
                    if (selectedIds.size() == 1) {
                        for (int i = 0; i < ChatManager.getInstance().messages.size(); i++) {
                            ChatMessage message = ChatManager.getInstance().messages.get(i);
                            if (selectedIds.get(0) == message.time) {
                                if (message.chatType == 1 || message.chatType == 4) {
                                    toolbar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            toolbar.getMenu().findItem(132).setVisible(true);
                                            toolbar.getMenu().findItem(133).setVisible(true);
                                        }
                                    });
                                    selectedMessageId = message.id;
                                    selectedMessageText = message.text;
                                    selectedHasAttach = message.isAttachment;
                                }
                            }
                        }
                    }
                }

                // Outside selection mode a tap opens a local attachment, or, for a received file
                // reference, opens the downloaded copy or starts a download when none exists.
                // Plain text does nothing.
                viewHolder.contentWithBackground.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            // A long value makes remove pick the remove(Object) overload, because
                            // a long cannot narrow to the int index form, so the matching time is
                            // removed rather than a position.
                            if (selectedIds.contains(data.time))
                                selectedIds.remove(data.time);
                            else
                                selectedIds.add(data.time);
                            chatAdapter.notifyDataSetChanged();
                        } else {
                            if (data.isAttachment) {
                                openFile(data.text);
                                return;
                            } else if (data.text.contains(AppSettings.getAttachmentMarker())) {
                                String filePath = AppConstants.STORAGE_PATH + "/Chat/" + ChatManager.getInstance().getFileName(data.text);
                                File myFile = new File(filePath);
                                // The expected local path is scanned as image/jpeg before it is
                                // known whether the file exists.
                                MediaScannerConnection.scanFile(getContext(),
                                        new String[]{myFile.getPath()}, new String[]{"image/jpeg"},
                                        null);
                                if (!myFile.exists()) {
                                    viewHolder.attachImage.setVisibility(View.INVISIBLE);
                                    // Hides the download image and keeps the new task in
                                    // downloadTask, which downloadAndWriteToFile uses for progress
                                    // reports, before executing it.
                                    downloadTask = new FileDownloadTask(data.text, viewHolder, position);
                                    downloadTask.execute();
                                    return;
                                }
                                openFile(filePath);
                            } else
                                return;
                            if (chatAdapter != null)
                                chatAdapter.notifyDataSetChanged();
                        }
                    }
                });
                viewHolder.itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            if (selectedIds.contains(data.time))
                                selectedIds.remove(data.time);
                            else
                                selectedIds.add(data.time);
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // A long press on either the row or the bubble enters selection mode, toggles that
                // message's time, hides the keyboard and refreshes every row so the selection
                // styling and menu update.
                viewHolder.itemLayout.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectionMode = true;
                        if (selectedIds.contains(data.time))
                            selectedIds.remove(data.time);
                        else
                            selectedIds.add(data.time);
                        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                        chatAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                viewHolder.contentWithBackground.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectionMode = true;
                        if (selectedIds.contains(data.time))
                            selectedIds.remove(data.time);
                        else
                            selectedIds.add(data.time);
                        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                        chatAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
            } catch (Exception e) {
                // Any failure while binding is logged, and the view is returned as it stands,
                // which is null when the failure came before a new row was inflated.
                ErrorLogger.logException("getView", e, ChatAdapter.class.getSimpleName());
            }
            return v;

        }
    }

}
