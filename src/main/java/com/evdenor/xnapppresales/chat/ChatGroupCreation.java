/*
 * A screen that creates a chat group or, when opened from the chat screen, lets the group admin
 * add and remove members and shows other users a read-only member list. onCreate loads the
 * contacts and the stored group row, and the list adapter toggles users in and out of
 * selectedMembers. The create button handler compares that selection with the stored member codes
 * and writes the result to the local database. It then joins members to the group on worker
 * threads and posts a status message through GroupMessageTask, whose completion step may post a
 * removal message or make members leave. OnLeaveGroup either deletes the group locally or leaves
 * it, depending on the status label text.
 */
package com.evdenor.xnapppresales.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.data.AppSettings;
import app.data.RouteInfo;
import messaging.ChatDrawableFactory;
import messaging.ChatManager;
import net.GroupUpdater;
import net.MessagePoster;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps all state for one visit to the screen in public fields. The button handler, the worker
 * threads and GroupMessageTask read these fields through the static accessors at the end of the
 * class.
 */
public class ChatGroupCreation extends XnappBaseActivity {


    /**
     * groupCode comes from the intent extras. groupName is assigned only when a new group is
     * created.
     */
    public String groupCode, groupName;
    /**
     * Starts as the contact list. In read-only view it is replaced by the group's members, so
     * searching then filters only those.
     */
    public ArrayList<ChatUser.ChatUserItem> members;
    public ListView memberListView;
    /**
     * The stored member codes of the group, split on commas. They are set only when the screen is
     * opened from ChatActivity and stay null for a new group.
     */
    public String[] memberCodes;
    /**
     * Maps a user code to a user name. Because codes are the keys, selecting the same user again
     * keeps a single entry.
     */
    public HashMap<String, String> selectedMembers = new HashMap<>();
    public ArrayList<ChatGroupInfo> groupInfos;
    public ChatDatabaseAdapter database;
    public EditText groupNameInput = null;
    public MemberListAdapter adapter;
    public Handler handler = new Handler();
    /**
     * Comma-joined codes of removed members, built by the button handler. GroupMessageTask reads
     * this field, not its own parameters, to name removed users.
     */
    public String removedCodes = "";
    public String memberNames = "", memberCodeList = "";
    /**
     * Counts finished join calls. It is changed only inside runnables posted to handler, so all
     * increments happen on that handler's thread.
     */
    public int doneCount = 0;
    public String addedCodes = "";
    /**
     * "ChatActivity" means an existing group is edited or viewed; any other value creates a new
     * group. The row click listener tests for "UserList".
     */
    public String callingClass = "";
    public ArrayList<String> removedList = new ArrayList<>();
    public TextView statusText;
    /**
     * ownerCode is the current user's code, the code prefix plus "_" plus the route code; for
     * example, prefix AB and route 105 give "AB_105". The group's adminCode is compared with it to
     * decide edit or view.
     */
    public String adminCode = "", ownerCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String activityTitle = "";
        setContentView(R.layout.chat_group_creation);
        Intent intent = getIntent();
        // Both extras are read without checks. callingClass must be non-null because equals is
        // called on it below.
        callingClass = intent.getExtras().getString("CallingClass");
        groupCode = intent.getExtras().getString("GroupCode");

        ownerCode = AppSettings.getCodePrefix() + "_" + RouteInfo.getRouteCode();
        ChatDatabaseAdapter userAdapter = new ChatDatabaseAdapter(this);
        // The contacts fill the list; their codes are compared against the stored member codes.
        members = userAdapter.getContacts(true);
        memberListView = (ListView) findViewById(R.id.lvRoute);
        groupNameInput = (EditText) findViewById(R.id.etGroupName);
        Button createBtn = (Button) findViewById(R.id.btnCreate);
        statusText = (TextView) findViewById(R.id.tvGroup);

        database = new ChatDatabaseAdapter(this);

        // For an existing group only the first row of the group details is used. Admin equal to
        // owner means edit mode; otherwise the group is shown read-only.
        if (callingClass.equals("ChatActivity")) {
            groupInfos = database.getGroupDetails(groupCode);
            adminCode = groupInfos.get(0).getAdminCode();
            // A stored value such as "A_1,A_2" splits into two codes. An empty stored value gives
            // one empty code.
            memberCodes = groupInfos.get(0).getMemberCodes().split(",");

            if (adminCode.equals(ownerCode)) {
                activityTitle = getString(R.string.Chat_TitleEditGroup);
                // Preselects every contact whose code appears in the stored member list, so the
                // rows start highlighted. Contacts not in the list stay unselected.
                for (int m = 0; m < members.size(); m++) {
                    for (int g = 0; g < memberCodes.length; g++) {
                        if (members.get(m).getUserCode().equals(memberCodes[g])) {
                            selectedMembers.put(members.get(m).getUserCode(), members.get(m).getUserName());
                        }
                    }
                }
                createBtn.setText(getString(R.string.Chat_LblText_AddRemove));
                // When the owner is no longer in the member list, the label shows the delete text.
                // OnLeaveGroup reads that text to choose between deleting and leaving.
                if (!Arrays.asList(memberCodes).contains(ownerCode)) {
                    statusText.setText(getString(R.string.Chat_LblText_Delete_Group));
                }

            } else {
                // Read-only view: the action button is hidden and the list is rebuilt from copies
                // of the contacts that are group members.
                activityTitle = getString(R.string.Chat_TitleViewGroup);
                createBtn.setVisibility(View.GONE);
                ArrayList<ChatUser.ChatUserItem> gMembers = new ArrayList<>();
                for (int m = 0; m < members.size(); m++) {
                    for (int g = 0; g < memberCodes.length; g++) {
                        if (members.get(m).getUserCode().equals(memberCodes[g])) {
                            ChatUser user = new ChatUser();
                            ChatUser.ChatUserItem userItem = user.new ChatUserItem();
                            userItem.setUserCode(members.get(m).getUserCode());
                            userItem.setUserName(members.get(m).getUserName());
                            userItem.setUserNameAlt(members.get(m).getUserNameAlt());
                            userItem.setUserType(members.get(m).getUserType());
                            gMembers.add(userItem);
                        }
                    }
                }
                // The owner is not taken from the contacts, so it is added as its own row. Type 1
                // makes the adapter show the plain avatar for it.
                if (Arrays.asList(memberCodes).contains(ownerCode)) {
                    ChatUser user = new ChatUser();
                    ChatUser.ChatUserItem userItem = user.new ChatUserItem();
                    userItem.setUserCode(ownerCode);
                    userItem.setUserName(RouteInfo.getRouteName());
                    userItem.setUserNameAlt(RouteInfo.getRouteNameAlt());
                    userItem.setUserType(1);
                    gMembers.add(userItem);
                } else {
                    statusText.setText(getString(R.string.Chat_LblText_Delete_Group));
                }
                // The full contact list is cleared before it is replaced, so later searches see
                // only the group members.
                members.clear();
                members = gMembers;

                Toolbar toolbar = findViewById(R.id.toolbar_header);
                // The subtitle reads as the creator's name, a comma, and the creation date
                // formatted as dd/MM/yyyy.
                toolbar.setSubtitle(getString(R.string.Chat_LblText_CreatedBy) + " " +
                        database.getUserName(adminCode) + ", " + AppUtils.formatDate(groupInfos.get(0).getCreateDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
            }

            // The group name cannot be edited once a group exists, so focus is disabled in both
            // the edit and the view case.
            groupNameInput.setText(groupInfos.get(0).getGroupName());
            groupNameInput.setFocusable(false);
            groupNameInput.setFocusableInTouchMode(false);
        } else {
            // New group: the exit bar is hidden because there is nothing to leave yet, and the
            // name starts empty.
            activityTitle = getString(R.string.Chat_TitleNewGroup);
            findViewById(R.id.llBottomExit).setVisibility(View.GONE);
            createBtn.setText(getString(R.string.Chat_LblText_Create));
            groupNameInput.setText("");
        }

        // optionsToolbar is available only after setupToolbar runs, so the menu lookup must follow
        // this call. The item with id 134 registered here is hidden at once.
        setupToolbar(false,
                false,
                true,
                true,
                true, null,
                new int[]{R.id.option_getMessage, 134}, activityTitle);
        Menu menu = optionsToolbar.getMenu();

        MenuItem menuItem = menu.findItem(134);
        menuItem.setVisible(false);

        // The first fill of the list uses the full or reduced members list chosen above.
        showMembers(members);
    }

    /**
     * Click handler for the exit bar. If the status label shows the delete text, confirming
     * deletes the local chat and group and closes with RESULT_OK. Otherwise confirming leaves the
     * group and then switches the label, so the next tap offers deletion.
     */
    public void OnLeaveGroup(View view) {
        String exitTitle = "";
        String exitMessage = "";
        String exitOption = "";
        AlertDialog.Builder builder;

        // The choice depends on the text currently displayed, which onCreate and a completed leave
        // both set to the delete string.
        if (statusText.getText().toString().equals(getString(R.string.Chat_LblText_Delete_Group))) {
            builder = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_DeleteConfirm))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both local deletions run before the result is set and the screen
                            // closes.
                            database.deleteCurrentChat();
                            database.deleteGroup();
                            setResult(RESULT_OK);
                            finish();
                        }

                    });
        } else {
            exitTitle = getString(R.string.Msg_Prompt);
            exitMessage = getString(R.string.LblText_Exit) + " '" + groupInfos.get(0).getGroupName() + "' " + getString(R.string.Chat_Msg_Leave_Conversation);
            exitOption = getString(R.string.Msg_Yes);

            builder = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(exitTitle)
                    .setMessage(exitMessage).setPositiveButton(exitOption, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // This local memberCodes hides the field. It collects every stored
                            // code except the owner's; for example, [A_1, A_2, AB_105] gives
                            // "A_1,A_2,".
                            String memberCodes = "", existingMembers = "";
                            for (int i = 0; i < getMemberCodes(ChatGroupCreation.this).length; i++) {
                                if (!getOwnerCode(ChatGroupCreation.this).equals(getMemberCodes(ChatGroupCreation.this)[i])) {
                                    memberCodes += getMemberCodes(ChatGroupCreation.this)[i] + ",";
                                }
                            }
                            // An admin takes the remaining names from the selection, skipping the
                            // route name. Here names are compared, not codes.
                            if (getAdminCode(ChatGroupCreation.this).equals(getOwnerCode(ChatGroupCreation.this))) {
                                for (String s : (Collection<String>) getSelectedMembers(ChatGroupCreation.this).values()) {
                                    if (!s.equals(RouteInfo.getRouteName())) {
                                        existingMembers += s + ",";
                                    }
                                }
                            } else {
                                // A non-admin walks the displayed members, removes the owner's
                                // row, and collects the other names. The adapter is then refreshed
                                // so the owner disappears from the list.
                                for (int z = 0; z < getMembers(ChatGroupCreation.this).size(); z++) {
                                    if (getOwnerCode(ChatGroupCreation.this).equals(((ChatUser.ChatUserItem) getMembers(ChatGroupCreation.this).get(z)).getUserCode())) {
                                        getMembers(ChatGroupCreation.this).remove(z);
                                    } else {
                                        existingMembers += ((ChatUser.ChatUserItem) getMembers(ChatGroupCreation.this).get(z)).getUserName() + ",";
                                    }
                                }
                                getAdapter(ChatGroupCreation.this).notifyDataSetChanged();
                            }
                            memberCodes = trimTrailingComma(memberCodes);
                            existingMembers = trimTrailingComma(existingMembers);
                            // Status 4 is written locally with the remaining names and codes
                            // before the message is sent.
                            database.updateGroup(4, getGroupCode(ChatGroupCreation.this), groupInfos.get(0).getGroupName(), existingMembers, memberCodes);
                            ChatGroupCreation.GroupMessageTask updaterTask = new ChatGroupCreation.GroupMessageTask();
                            // Parameters follow the GroupMessageTask layout: code, name, names,
                            // codes, no create date, status "4", and the remaining codes as the
                            // updated members.
                            updaterTask.execute(new String[]{getGroupCode(ChatGroupCreation.this), groupInfos.get(0).getGroupName(), existingMembers, memberCodes, "", String.valueOf(4), memberCodes});
                            // After leaving, the label shows the delete text, so a second tap on
                            // the exit bar deletes the group locally.
                            getStatusText(ChatGroupCreation.this).setText(getString(R.string.Chat_LblText_Delete_Group));
                        }

                    });
        }

        // Choosing No only closes the dialog.
        builder.setNegativeButton(getString(R.string.Msg_No), null)
                .show();
    }

    /**
     * Click handler for the create button, which is not the lifecycle method despite the shared
     * name. Both lists start with the owner, so the stored group always lists the owner first.
     */
    public void onCreate(View view) {
        try {

            memberNames = RouteInfo.getRouteName() + ",";
            memberCodeList = ownerCode + ",";

            // Edit mode: compare the current selection with the stored codes to find added and
            // removed members.
            if (callingClass.equals("ChatActivity")) {


                ArrayList<String> addedList = new ArrayList<>();
                boolean memberFound = false;

                // Every selected key is appended to the names and codes whether it was already a
                // member or not. Only keys missing from the stored codes, other than the owner,
                // count as added.
                for (String key : selectedMembers.keySet()) {

                    for (int c = 0; c < memberCodes.length; c++) {

                        if (key.equals(memberCodes[c])) {
                            memberFound = true;
                            memberNames += selectedMembers.get(key) + ",";
                            this.memberCodeList += key + ",";
                            break;
                        } else {
                            // memberFound is reset for each stored code, so only a match followed
                            // by break leaves it true.
                            memberFound = false;
                        }
                    }
                    if (!memberFound) {
                        memberNames += selectedMembers.get(key) + ",";
                        this.memberCodeList += key + ",";
                        if (!key.equals(ownerCode)) {
                            addedCodes += key + ",";
                            addedList.add(key);
                        }
                    }
                }

                memberFound = false;

                // Reverse check: stored codes that are no longer selected, other than the owner,
                // count as removed. For example, stored [O, A, B] with selection {A, C} gives
                // added "C", removed "B", and codes "O,A,C".
                for (int m = 0; m < memberCodes.length; m++) {

                    for (String selectedKey : selectedMembers.keySet()) {

                        if (selectedKey.equals(memberCodes[m])) {
                            memberFound = true;
                            break;
                        } else {
                            memberFound = false;
                        }
                    }

                    if (!memberFound) {
                        if (!memberCodes[m].equals(ownerCode)) {
                            removedCodes += memberCodes[m] + ",";
                            removedList.add(memberCodes[m]);
                        }
                    }
                }


                // Each list was built with a comma after every entry, so one trailing comma is
                // dropped from each.
                memberNames = trimTrailingComma(memberNames);
                memberCodeList = trimTrailingComma(memberCodeList);
                addedCodes = trimTrailingComma(addedCodes);
                removedCodes = trimTrailingComma(removedCodes);

                // Status 2 is stored locally before any network call, whether or not anything
                // changed.
                database.updateGroup(2, groupCode, groupInfos.get(0).getGroupName(), memberNames, memberCodeList);

                // If members were added, each joins on its own thread, and the status 2 message is
                // sent once all joins are counted. Its completion step then sends the removal
                // message if needed. With only removals, status 3 is sent directly; with no
                // change, nothing is posted.
                if (addedList.size() > 0) {
                    ArrayList<String> finalAddedList = addedList;
                    for (final String memberCode : addedList) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The id keeps the part after the first underscore and puts the
                                // local prefix in front; for example, "XY_12" with prefix "AB"
                                // gives "AB_12". A code with no underscore is used whole, because
                                // indexOf returns -1.
                                String databaseId = AppSettings.getCodePrefix() + "_" + memberCode.substring(memberCode.indexOf("_") + 1);
                                GroupUpdater updater = new GroupUpdater(AppSettings.getChatHost(), AppSettings.getChatUser(), AppSettings.getChatPassword(), ChatManager.getInstance().sessionId, AppSettings.getChatBucket(), AppSettings.getChatPort(), AppSettings.getChatProtocol(), databaseId, ChatGroupCreation.this);
                                updater.joinGroup(getGroupCode(ChatGroupCreation.this));
                                // Counting on the handler means the message is sent after the last
                                // join, whatever order the threads finish in.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        doneCount++;
                                        if (doneCount == finalAddedList.size()) {
                                            //Create message
                                            GroupMessageTask updaterTask = new GroupMessageTask();
                                            updaterTask.execute(new String[]{getGroupCode(ChatGroupCreation.this), groupInfos.get(0).getGroupName(), memberNames, memberCodeList, "", String.valueOf(2), addedCodes});
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                } else if (removedList.size() > 0) {
                    GroupMessageTask updaterTask = new GroupMessageTask();
                    updaterTask.execute(new String[]{groupCode, groupInfos.get(0).getGroupName(), memberNames, memberCodeList, "", String.valueOf(3), removedCodes});
                }
            } else {
                // Create mode: at least one member must be selected. Otherwise a toast is shown
                // and the method returns before finish, so the screen stays open.
                String createDate = AppUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");

                if (selectedMembers.size() == 0) {
                    Toast.makeText(this, getString(R.string.Chat_LblText_SelMember), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Names and codes are read from the same unchanged HashMap, so values() and
                // keySet() return entries in matching order and the two lists line up.
                for (String name : selectedMembers.values()) {
                    memberNames += name + ",";
                }

                for (String code : selectedMembers.keySet()) {
                    memberCodeList += code + ",";
                }

                groupName = groupNameInput.getText().toString();

                // The new group id is the owner code plus the max id from ChatGroup; for example,
                // "AB_105" and 7 give "AB_105_7". A blank name then becomes "Group_AB_105_7".
                int groupID = database.getMaxGroupId("ChatGroup", "GroupID");
                final String finalGroupId = ownerCode + "_" + groupID;
                if (groupName.isEmpty()) {
                    groupName = "Group_" + finalGroupId;
                }

                memberNames = trimTrailingComma(memberNames);
                memberCodeList = trimTrailingComma(memberCodeList);

                // The row is inserted before the owner is put into selectedMembers. The stored
                // lists already carry the owner from the first lines of this method.
                database.insertGroup(finalGroupId, groupName, ownerCode, memberNames, memberCodeList, createDate);
                // Adding the owner makes the join loop include the owner too. The completion check
                // below compares against this enlarged map size.
                selectedMembers.put(ownerCode, RouteInfo.getRouteName());
                for (final String memberCode : selectedMembers.keySet()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String databaseId = AppSettings.getCodePrefix() + "_" + memberCode.substring(memberCode.indexOf("_") + 1);
                            GroupUpdater updater = new GroupUpdater(AppSettings.getChatHost(), AppSettings.getChatUser(), AppSettings.getChatPassword(), ChatManager.getInstance().sessionId, AppSettings.getChatBucket(), AppSettings.getChatPort(), AppSettings.getChatProtocol(), databaseId, ChatGroupCreation.this);
                            updater.joinGroup(finalGroupId);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // When every join has reported, the status 1 message carries
                                    // the create date and an empty update list.
                                    doneCount++;
                                    if (doneCount == selectedMembers.size()) {
                                        GroupMessageTask updaterTask = new GroupMessageTask();
                                        updaterTask.execute(new String[]{finalGroupId, groupName, memberNames, memberCodeList, createDate, String.valueOf(1), ""});
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
            // finish runs right after the threads and tasks start. They keep running and use this
            // activity's fields after the screen closes.
            finish();
        } catch (Exception ex) {
            // Any exception is logged, and finish is skipped if it is thrown before that call.
            ErrorLogger.logError("onCreate button - run", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Drops the last character whatever it is, so "A,B," becomes "A,B" and an empty string stays
     * empty.
     */
    public final String trimTrailingComma(String memberNames) {
        String trimmedMembers = "";
        if (memberNames.length() > 0) {
            trimmedMembers = memberNames.substring(0, memberNames.length() - 1);
        }
        return trimmedMembers;
    }


    /**
     * Rebuilds the list from members on each change in the search text. An empty filter matches
     * every name, because every string contains "".
     */
    @Override
    public void onSearchTextChanged(String filter) {
        try {
            ArrayList<ChatUser.ChatUserItem> filteredMembers = new ArrayList<>();
            for (int i = 0; i < members.size(); i++) {
                // The filter and the name are compared in upper and lower case. A filter
                // therefore matches whatever the case of the filter or the name is.
                if (members.get(i).getUserName().toUpperCase().contains(filter.toUpperCase()) ||
                        members.get(i).getUserName().toLowerCase().contains(filter.toLowerCase()))
                    filteredMembers.add(members.get(i));
            }
            // A new adapter takes highlights from selectedMembers, so selections survive
            // filtering.
            showMembers(filteredMembers);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The adapter is kept in a field so the leave handler refreshes whichever list is currently
     * shown.
     */
    public final void showMembers(ArrayList<ChatUser.ChatUserItem> salesRouteList) {
        adapter = new MemberListAdapter(this, salesRouteList);
        memberListView.setAdapter(adapter);
    }

    /**
     * Holder for one group row as returned by the database adapter. setExtra stores nothing.
     */
    public class ChatGroupInfo {

        public String label, groupName, memberCodes, adminCode, createDate;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getMemberCodes() {
            return memberCodes;
        }

        public void setMemberCodes(String memberCodes) {
            this.memberCodes = memberCodes;
        }

        public String getAdminCode() {
            return adminCode;
        }

        public void setAdminCode(String adminCode) {
            this.adminCode = adminCode;
        }

        public void setExtra(String extra) {

        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }


    }

    /**
     * Shows one row per user and toggles selection on click. getItem and getItemId return fixed
     * values, so rows are read through items by position.
     */
    public class MemberListAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<ChatUser.ChatUserItem> items = new ArrayList<ChatUser.ChatUserItem>();

        public MemberListAdapter(Context context, ArrayList<ChatUser.ChatUserItem> items) {

            this.items = items;
            this.context = context;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.chat_group_listitem, null);


            if (itemView != null) {
                TextView textView = (TextView) itemView.findViewById(R.id.tvSalesMan);
                final LinearLayout rowLayout = (LinearLayout) itemView.findViewById(R.id.lstRow1);
                ImageView chatUserImage = (ImageView) itemView.findViewById(R.id.iv_SalesMan);
                ImageView chatMenuDot = (ImageView)itemView.findViewById(R.id.iv_menuDot);
                if (items.get(position).getUserType() == 1) {
                    ChatDrawableFactory drawableFactory = new ChatDrawableFactory(ChatGroupCreation.this);
                    Bitmap userImage = drawableFactory.getBitmap(R.drawable.chat_avatar);
                    chatUserImage.setImageBitmap(userImage);
                }
                else
                {
                    chatMenuDot.setVisibility(View.VISIBLE);
                    ChatDrawableFactory drawableFactory = new ChatDrawableFactory(ChatGroupCreation.this);
                    Bitmap userImage = drawableFactory.getBitmap(R.drawable.chat_supervisor_avater);
                    chatUserImage.setImageBitmap(userImage);

                    ChatDrawableFactory dotFactory = new ChatDrawableFactory(ChatGroupCreation.this);
                    Bitmap dotImage = dotFactory.getBitmap(R.drawable.supervisor_dot);
                    chatMenuDot.setImageBitmap(dotImage);
                }
                textView.setText(items.get(position).getUserName());

                // Rows toggle membership only when creating a group or when the user is the group admin
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callingClass.equals("UserList") || adminCode.equals(ownerCode)) {
                            // The tag holds the row's current colour. A white row is added to
                            // selectedMembers and turns grey; any other row is removed and turns
                            // white.
                            if (rowLayout.getTag() == (Integer) Color.WHITE) {
                                selectedMembers.put(items.get(position).getUserCode(), items.get(position).getUserName());
                                rowLayout.setBackgroundColor(Color.LTGRAY);
                                rowLayout.setTag((Integer) Color.LTGRAY);
                            } else {
                                selectedMembers.remove(items.get(position).getUserCode());
                                rowLayout.setBackgroundColor(Color.WHITE);
                                rowLayout.setTag((Integer) Color.WHITE);
                            }
                        }
                    }
                });

                // Rows are rebuilt on scroll and filter, so the colour and tag are set again from
                // selectedMembers each time.
                if (selectedMembers.containsKey(items.get(position).getUserCode())) {
                    rowLayout.setBackgroundColor(Color.LTGRAY);
                    rowLayout.setTag((Integer) Color.LTGRAY);
                } else {
                    rowLayout.setBackgroundColor(Color.WHITE);
                    rowLayout.setTag((Integer) Color.WHITE);
                }
            }
            return itemView;
        }
    }

    // ChatStatus: 1 = created, 2 = members added, 3 = members removed, 4 = member left
    public class GroupMessageTask extends AsyncTask<String, Void, String> {

        /**
         * Parameters by index: 0 group code, 1 group name, 2 member names, 3 member codes, 4
         * create date, 5 status, 6 updated members. Sender and Admin are both set to the owner
         * code.
         */
        @Override
        public String doInBackground(String... params) {
            try {
                MessagePoster messagePoster = new MessagePoster(AppSettings.getChatHost(), AppSettings.getChatUser(), AppSettings.getChatPassword(), ChatManager.getInstance().sessionId, AppSettings.getChatBucket(), AppSettings.getChatPort(), AppSettings.getChatProtocol());

                Map<String, Object> extras = new HashMap<>();
                extras.put("Sender", getOwnerCode(ChatGroupCreation.this));
                extras.put("GroupCode", params[0]);
                extras.put("GroupName", params[1]);
                extras.put("Admin", getOwnerCode(ChatGroupCreation.this));
                extras.put("Members", params[2]);
                extras.put("MembersCodes", params[3]);
                extras.put("CreateDate", params[4]);
                extras.put("ChatStatus", params[5]);
                extras.put("UpdateMembers", params[6]);
                extras.put("Message_Id", -1);

                String message = "";

                // Status 3 builds text such as "RouteName removed A,B", looking up each removed
                // code's user name in the local database.
                if (params[5].equals(String.valueOf(3))) {
                    String names = "";
                    String[] removedCodes = getRemovedCodes(ChatGroupCreation.this).split(",");
                    if (removedCodes != null) {
                        for (int n = 0; n < removedCodes.length; n++) {
                            names += getDatabase(ChatGroupCreation.this).getUserName(removedCodes[n]) + ",";
                        }
                    }
                    names = trimTrailingComma(names);
                    message = RouteInfo.getRouteName() + " " + getString(R.string.Chat_LblText_Removed) + " " + names;
                    messagePoster.postMessage(message, params[0], -1, extras);
                } else if (params[5].equals(String.valueOf(2))) {
                    String names = "";
                    // Status 2 names the users listed in the addedCodes field in the same way.
                    String[] addedCodes = getAddedCodes(ChatGroupCreation.this).split(",");

                    if (addedCodes != null) {
                        for (int n = 0; n < addedCodes.length; n++) {
                            names += getDatabase(ChatGroupCreation.this).getUserName(addedCodes[n]) + ",";
                        }
                    }
                    names = trimTrailingComma(names);
                    message = RouteInfo.getRouteName() + " " + getString(R.string.Chat_LblText_Added) + " " + names;
                    messagePoster.postMessage(message, params[0], -1, extras);
                } else if (params[5].equals(String.valueOf(4))) {
                    // The leave text is a fixed English phrase, not a string resource.
                    message = RouteInfo.getRouteName() + " has left";
                    messagePoster.postMessage(message, params[0], -1, extras);
                } else {
                    //createGroup
                    messagePoster.postMessage(message, params[0], -1, extras);
                }
            } catch (Exception ex) {
                ErrorLogger.logError("doInBackground - run", ex, this.getClass().getSimpleName());
            }
            // The status is returned even if posting threw, so onPostExecute still runs its
            // follow-up step.
            return params[5];
        }

        /**
         * Runs on the main thread after posting. Status 3 makes each removed member leave, status
         * 2 sends the removal message when there are removals, and status 4 makes the owner leave.
         * Status 1 does nothing further.
         */
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals(String.valueOf(3))) {
                for (final String code : removedList) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Same id derivation as for joining, applied to each removed code.
                            String databaseId = AppSettings.getCodePrefix() + "_" + code.substring(code.indexOf("_") + 1);
                            GroupUpdater updater = new GroupUpdater(AppSettings.getChatHost(), AppSettings.getChatUser(), AppSettings.getChatPassword(), ChatManager.getInstance().sessionId, AppSettings.getChatBucket(), AppSettings.getChatPort(), AppSettings.getChatProtocol(), databaseId, ChatGroupCreation.this);
                            updater.leaveGroup(getGroupCode(ChatGroupCreation.this));
                        }
                    }).start();
                }
            } else if (s.equals(String.valueOf(2))) {
                if (removedList.size() > 0) {
                    GroupMessageTask updaterTask = new ChatGroupCreation.GroupMessageTask();
                    updaterTask.execute(new String[]{getGroupCode(ChatGroupCreation.this), groupInfos.get(0).getGroupName(), getMemberNames(ChatGroupCreation.this), getMemberCodeList(ChatGroupCreation.this), "", String.valueOf(3), getRemovedCodes(ChatGroupCreation.this)});
                }
            } else if (s.equals(String.valueOf(4))) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The owner's id is built from the route code directly, matching how
                        // ownerCode is formed.
                        String databaseId = AppSettings.getCodePrefix() + "_" + RouteInfo.getRouteCode();
                        GroupUpdater updater = new GroupUpdater(AppSettings.getChatHost(), AppSettings.getChatUser(), AppSettings.getChatPassword(), ChatManager.getInstance().sessionId, AppSettings.getChatBucket(), AppSettings.getChatPort(), AppSettings.getChatProtocol(), databaseId, ChatGroupCreation.this);
                        updater.leaveGroup(getGroupCode(ChatGroupCreation.this));
                    }
                }).start();
            }
        }
    }

    /**
     * Static accessors read the activity's fields from the listeners, threads and task.
     */
    public static String getCallingClass(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.callingClass;
    }

    public static String getOwnerCode(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.ownerCode;
    }

    public static String getGroupName(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.groupName;
    }

    public static String getRemovedCodes(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.removedCodes;
    }

    public static ChatDatabaseAdapter getDatabase(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.database;
    }

    public static String trimTrailingCommaOf(ChatGroupCreation chatGroupCreation, String memberNames) {
        return chatGroupCreation.trimTrailingComma(memberNames);
    }

    public static String[] getMemberCodes(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.memberCodes;
    }

    /**
     * Raw types are returned here and for selectedMembers, so callers cast the elements
     * themselves.
     */
    public static ArrayList getMembers(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.members;
    }

    public static MemberListAdapter getAdapter(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.adapter;
    }

    public static TextView getStatusText(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.statusText;
    }

    public static String getAdminCode(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.adminCode;
    }

    public static HashMap getSelectedMembers(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.selectedMembers;
    }

    public static String getGroupCode(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.groupCode;
    }

    public static int getDoneCount(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.doneCount;
    }

    /**
     * Post-increment returns the old value; a count of 2 returns 2 and leaves 3.
     */
    public static int incrementDoneCount(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.doneCount++;
    }

    public static String getMemberNames(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.memberNames;
    }

    public static String getMemberCodeList(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.memberCodeList;
    }

    public static String getAddedCodes(ChatGroupCreation chatGroupCreation) {
        return chatGroupCreation.addedCodes;
    }
}
