package com.evdenor.xnapppresales.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;


import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;
import com.google.firebase.messaging.RemoteMessage;

import app.util.ErrorLogger;

import messaging.ChatListFragment;
import messaging.ChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import org.json.JSONObject;

import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    Journey journey;
    XnappPreSalesMain app;
    ChatDatabaseAdapter chatDb;

    @Before
    public void setUp() throws Exception {
        // the pre-sales route with chat on (routes/PreSales.Chat.sql), from the start
        journey = Journey.start(TestBackend.PRE_SALES + ".Chat");
        app = journey.app;
        chatDb = new ChatDatabaseAdapter(app);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        // the chat receiver's flag is static: a route with chat on leaves it set for the next test's screens
        XnappBaseActivity.receiverRegistered = false;
    }

    /** Hands the pushes the chat server queued for this device to the app's messaging service. */
    void deliverPushes() {
        ChatMessagingService service = Robolectric.setupService(ChatMessagingService.class);
        for (Map<String, String> push : TestBackend.server.takeChatPushes()) {
            service.onMessageReceived(new RemoteMessage(push));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the screens' background tasks have done what is read next. */
    void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    <T extends Fragment> T fragment(ChatTabList tabs, Class<T> type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Opens the chat list, and from its tab (0 chats, 1 contacts) the chat of the row. */
    ChatActivity openChat(int tab, int row) {
        ChatTabList tabs = Robolectric.buildActivity(ChatTabList.class).setup().get();
        ((ViewPager) tabs.findViewById(R.id.pager_chat)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = tab == 0 ? fragment(tabs, ChatListFragment.class).listView : fragment(tabs, SupervisorListFragment.class).listView;
        shadowOf(list).performItemClick(row);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
    }

    /** The read mark (or other status) shown under the chat's row. */
    String mark(ChatActivity chat, int row) {
        ListView list = chat.findViewById(R.id.lv_ChatList);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_ack)).getText().toString();
    }

    String text(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_MenuText)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void chatOpensFromTheHeaderToolbarWithChatsAndContacts() {
        Map<String, String> push = new HashMap<>();
        push.put("Sender", "SUP02");
        push.put("Message", "Visit C1001 first");
        push.put("Message_Id", "7");
        push.put("ChatStatus", "6");
        push.put("MessageStatus", "5");
        ChatMessagingService service = Robolectric.setupService(ChatMessagingService.class);
        service.onMessageReceived(new RemoteMessage(push));

        // the chat item of a screen's header: the main menu's Info
        XnappBaseActivity screen = (XnappBaseActivity) journey.tapMainMenu(R.string.MenuBtnText_Info);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        screen.headerToolbar.getMenu().performIdentifierAction(135, 0);
        Intent intent = Journey.nextStarted(screen);
        assertEquals(ChatTabList.class.getName(), intent.getComponent().getClassName());

        ChatTabList chat = Robolectric.buildActivity(ChatTabList.class, intent).setup().get();
        ViewPager pager = chat.findViewById(R.id.pager_chat);
        assertEquals(2, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Supervisor Two;", text(fragment(chat, ChatListFragment.class).listView));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Salesman Two;Supervisor One;Supervisor Two;", text(fragment(chat, SupervisorListFragment.class).listView));
    }

    /** Opens the chat list (which stores the route's contacts) and from it the new-group screen. */
    ChatGroupCreation openNewGroup() {
        ChatTabList chat = Robolectric.buildActivity(ChatTabList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        chat.headerToolbar.getMenu().performIdentifierAction(R.id.item_group, 0);
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChatGroupCreation.class, intent).setup().get();
    }

    void clickMember(ChatGroupCreation screen, String name) {
        ListView list = screen.findViewById(R.id.lvRoute);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvSalesMan)).getText().toString().equals(name)) {
                row.findViewById(R.id.lstRow1).performClick();
            }
        }
    }

    String query(String sql, String... args) {
        Cursor c = chatDb.executeQuery(sql, args);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
            }
        }
        c.close();
        return sb.toString();
    }

    /** Types text in the open chat and sends it; returns the server's copy of the post once the chat took the send's result (its row left status 5). */
    JSONObject send(ChatActivity chat, String text) throws Exception {
        int posts = TestBackend.server.chatPosts.size(), row = ChatManager.getInstance().messages.size();
        ((EditText) chat.findViewById(R.id.edtMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> ChatManager.getInstance().messages.get(row).status != 5);
        return TestBackend.server.chatPosts.get(posts);
    }

    /** The info of the chat's sent message (a long press selects it, then Info): its text, the first receiver that read it, and how many it was delivered to. */
    void assertInfo(ChatActivity chat, int row, String message, String seen, int delivered) {
        ListView list = chat.findViewById(R.id.lv_ChatList);
        list.getAdapter().getView(row, null, list).findViewById(R.id.contentWithBackground).performLongClick();
        list.getAdapter().getView(row, null, list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.toolbar.getMenu().findItem(133).isVisible());
        chat.toolbar.getMenu().performIdentifierAction(133, 0);
        SendMessageInfo info = Robolectric.buildActivity(SendMessageInfo.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals(message, ((TextView) info.findViewById(R.id.tv_msg)).getText().toString());
        ListView seenList = info.findViewById(R.id.lv_messageSeen);
        assertEquals(seen, ((TextView) seenList.getAdapter().getView(0, null, seenList).findViewById(R.id.tvSalesMan)).getText().toString());
        assertEquals(delivered, info.deliveredList.size());
    }

    @Test
    public void messageToAUserIsKeptPostedAndAnsweredWithItsStatus() throws Exception {
        // the contacts tab of the chat list opens the chat with Salesman Two
        ChatActivity chat = openChat(1, 0);
        assertEquals("Salesman Two", chat.headerToolbar.getTitle().toString());

        JSONObject post = send(chat, "Stock is low");
        assertEquals("S002", post.getString("to"));
        assertEquals("1_R001", post.getJSONObject("data").getString("Sender"));
        assertEquals(6, post.getJSONObject("data").getInt("ChatStatus"));
        assertEquals("1|1_R001|S002|Stock is low|1;", query("SELECT ChatType, ChatFrom, ChatTo, Message, MessageStatus FROM ChatHistory"));

        // a second message a minute later, before the answers come: each sent message takes its own read mark
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        send(chat, "Send two cases");
        long logMark = ErrorLogger.getLogFile().length();
        deliverPushes();
        // the answers reach the open chat, which plays its sound: nothing logged
        String log = new String(Files.readAllBytes(ErrorLogger.getLogFile().toPath())).substring((int) logMark);
        assertTrue(log, !log.contains(" | E | "));
        assertEquals("3;3;", query("SELECT MessageStatus FROM ChatHistory WHERE ChatType = 1"));
        String read = app.getString(R.string.Chat_LblText_Read);
        assertEquals(read, mark(chat, 0));
        assertEquals(read, mark(chat, 1));
        assertFalse(chat.findViewById(R.id.btnSend).isEnabled());   // the list redrawn, the input empty: nothing to send
        assertEquals("Re: Stock is low", ChatManager.getInstance().messages.get(2).text);
        assertInfo(chat, 0, "Stock is low", "Salesman Two", 1);
    }

    @Test
    public void groupIsCreatedEditedByItsAdminAndMessaged() throws Exception {
        ChatGroupCreation create = openNewGroup();
        ((EditText) create.findViewById(R.id.etGroupName)).setText("Route team");
        create.onSearchQueryChanged("Supervisor");                  // a search typed as the names are written
        assertEquals(2, ((ListView) create.findViewById(R.id.lvRoute)).getAdapter().getCount());
        create.onSearchQueryChanged("");
        clickMember(create, "Supervisor One");
        clickMember(create, "Salesman Two");
        clickMember(create, "Supervisor Two");
        create.findViewById(R.id.btnCreate).performClick();
        waitFor(() -> TestBackend.server.chatPosts.size() >= 5);
        String group = query("SELECT GroupCode, GroupName, Admin, Members, MembersCode FROM ChatGroup");
        assertTrue(group, group.startsWith("1_R001_1|Route team|1_R001|Route 1,"));
        assertTrue(TestBackend.server.calls.toString().contains("/chat/join {\"group\":\"1_R001_1\",\"member\":\"1_SUP02\""));
        // the supervisor's code (no '_' in it) joins whole
        assertTrue(TestBackend.server.calls.toString().contains("/chat/join {\"group\":\"1_R001_1\",\"member\":\"1_SUP01\""));

        // the admin opens the group's chat from the chat list, and from its title the group, and takes Supervisor Two out
        ChatActivity chat = openChat(0, 0);
        assertEquals("Route team", chat.headerToolbar.getTitle().toString());
        chat.headerToolbar.performClick();
        ChatGroupCreation editor = Robolectric.buildActivity(ChatGroupCreation.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(app.getString(R.string.Chat_TitleEditGroup), editor.headerToolbar.getTitle().toString());
        clickMember(editor, "Supervisor Two");
        editor.findViewById(R.id.btnCreate).performClick();
        waitFor(() -> TestBackend.server.chatPosts.size() >= 7);
        assertEquals("Route 1,Supervisor One,Salesman Two|1_R001,SUP01,S002;", query("SELECT Members, MembersCode FROM ChatGroup"));
        JSONObject removed = TestBackend.server.chatPosts.get(5).getJSONObject("data");
        assertEquals("3", removed.getString("ChatStatus"));
        assertTrue(TestBackend.server.calls.toString().contains("/chat/leave {\"group\":\"1_R001_1\",\"member\":\"1_SUP02\""));

        JSONObject post = send(chat, "Meeting at 5");
        assertEquals(5, post.getJSONObject("data").getInt("ChatStatus"));
        assertEquals("4|1_R001|1_R001_1|Meeting at 5;", query("SELECT ChatType, ChatFrom, ChatTo, Message FROM ChatHistory WHERE ChatType = 4"));
        deliverPushes();
        assertEquals("Re: Meeting at 5", ChatManager.getInstance().messages.get(1).text);
        // the answer comes from a member of the group, shown by its name
        String from = query("SELECT ChatFrom FROM ChatHistory WHERE ChatType = 5").replace(";", "");
        ListView list = chat.findViewById(R.id.lv_ChatList);
        View answer = list.getAdapter().getView(1, null, list);
        assertEquals(chatDb.getUserName(from), ((TextView) answer.findViewById(R.id.tvSenderName)).getText().toString());
        assertTrue(from, chatDb.getUserName(from).length() > 0);
        assertInfo(chat, 0, "Meeting at 5", "Supervisor One", 2);
    }

    Map<String, String> push(String sender, String message, String chatStatus) {
        Map<String, String> push = new HashMap<>();
        push.put("Sender", sender);
        push.put("Message", message);
        push.put("Message_Id", "7");
        push.put("ChatStatus", chatStatus);
        return push;
    }

    @Test
    public void unreadMessageIsReadWhenItsChatOpensAndAFailedSendIsNotSent() throws Exception {
        Robolectric.setupService(ChatMessagingService.class).onMessageReceived(new RemoteMessage(push("SUP02", "Call me", "6")));
        assertEquals("2|4;", query("SELECT ChatType, MessageStatus FROM ChatHistory"));
        assertTrue(chatDb.hasUnreadMessages());

        // the chats tab lists the unread chat with Supervisor Two
        ChatActivity chat = openChat(0, 0);
        waitFor(() -> TestBackend.server.chatPosts.size() >= 2);
        assertEquals("2|3;", query("SELECT ChatType, MessageStatus FROM ChatHistory"));
        // acknowledged delivered when it reached the open screens, read when its chat opened
        assertEquals(7, TestBackend.server.chatPosts.get(0).getJSONObject("data").getInt("ChatStatus"));
        JSONObject ack = TestBackend.server.chatPosts.get(1);
        assertEquals("SUP02", ack.getString("to"));
        assertEquals(8, ack.getJSONObject("data").getInt("ChatStatus"));

        // the server is gone: the message stays in the chat as not sent
        TestBackend.stop();
        ((EditText) chat.findViewById(R.id.edtMessage)).setText("Are you there?");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> ChatManager.getInstance().messages.get(1).status != 5);
        assertEquals(0, ChatManager.getInstance().messages.get(1).status);
        assertEquals("1|0;", query("SELECT ChatType, MessageStatus FROM ChatHistory WHERE ChatType = 1"));
    }

    @Test
    public void groupOfAnotherAdminIsOnlyViewed() {
        Map<String, String> group = push("SUP02", "", "1");
        group.put("GroupCode", "SUP02_1");
        group.put("GroupName", "Supervisors");
        group.put("Admin", "SUP02");
        group.put("Members", "Supervisor Two,Route 1");
        group.put("MembersCodes", "SUP02,1_R001");
        group.put("CreateDate", "2026-12-17 08:00:00");
        Robolectric.setupService(ChatMessagingService.class).onMessageReceived(new RemoteMessage(group));
        assertTrue(chatDb.isGroupExists("SUP02_1"));

        // the group's chat from the chat list, and from its title the group
        ChatActivity chat = openChat(0, 0);
        chat.headerToolbar.performClick();
        ChatGroupCreation screen = Robolectric.buildActivity(ChatGroupCreation.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(app.getString(R.string.Chat_TitleViewGroup), screen.headerToolbar.getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btnCreate).getVisibility());
        // only the group's members are listed, and a tap selects nobody
        clickMember(screen, "Route 1");
        assertEquals(0, screen.selectedMembers.size());
        ListView members = screen.findViewById(R.id.lvRoute);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            names.append(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.tvSalesMan)).getText()).append(';');
        }
        assertEquals("Supervisor Two;Route 1;", names.toString());
    }
}
