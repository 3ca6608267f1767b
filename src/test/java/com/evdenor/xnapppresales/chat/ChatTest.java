package com.evdenor.xnapppresales.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.data.AppSettings;
import app.data.CurrencySettings;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;
import com.google.firebase.messaging.RemoteMessage;

import messaging.ChatListFragment;
import messaging.ChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Any screen of the app: chat is opened from its header toolbar. */
    public static class Screen extends XnappBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.chat_attachment);
            setupToolbars(false, false, true, true, false, null, null, "Screen");
        }
    }

    XnappPreSalesMain app;
    ChatDatabaseAdapter chatDb;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.start();
        // the chat setting on, as the sync delivers it for a route with chat
        app.dbHelper.execSQL("UPDATE RtAppSettings SET SettingValue = ? WHERE SettingName = ?", new Object[]{"1", "ChatSetting"});
        AppSettings.store.clear();
        new CurrencySettings(app).initialize();
        new java.io.File(app.getFilesDir(), "Chat").mkdirs();
        chatDb = new ChatDatabaseAdapter(app);
        ChatManager.getInstance().groupCode = "";
        ChatManager.getInstance().groupName = "";
        ChatManager.getInstance().chatId = "";
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Hands the pushes the chat server queued for this device to the app's messaging service. */
    void deliverPushes() {
        ChatMessagingService service = Robolectric.setupService(ChatMessagingService.class);
        for (Map<String, String> push : TestBackend.server.takeChatPushes()) {
            service.onMessageReceived(new RemoteMessage(push));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the chat posts the screens' background tasks make. */
    void waitForPosts(int count) throws Exception {
        for (int i = 0; i < 200 && TestBackend.server.chatPosts.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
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

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.onToolbarItem(screen.headerToolbar.getMenu().findItem(135));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatTabList.class.getName(), intent.getComponent().getClassName());

        ChatTabList chat = Robolectric.buildActivity(ChatTabList.class, intent).setup().get();
        ViewPager pager = chat.findViewById(R.id.pager_chat);
        assertEquals(2, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment chats = chat.getSupportFragmentManager().getFragments().get(0);
        assertTrue(chats instanceof ChatListFragment);
        assertEquals("Supervisor Two;", text(((ChatListFragment) chats).listView));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        SupervisorListFragment contacts = (SupervisorListFragment) chat.getSupportFragmentManager().getFragments().get(1);
        assertEquals("Salesman Two;Supervisor One;Supervisor Two;", text(contacts.listView));
    }
}
