/*
 * Base activity for fragment screens that builds a header and footer toolbar from arrays of menu
 * ids, detects horizontal swipes, shows the status bar for a short time when the header is tapped,
 * and reacts to chat broadcasts. onCreate applies the stored theme, forces fullscreen, and creates
 * the gesture detector and the chat database adapter, so setupToolbars must run after it. Header
 * menu clicks go first to the overridable onCustomMenuItemSelected and then to handleMenuItem;
 * footer clicks go only to the hook. When the chat setting is 1, onResume registers
 * groupCreateReceiver under a static flag and onPause unregisters it; the receiver shows a toast,
 * plays a sound or vibrates, and marks the chat icon.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.adapters.DebouncedMenuItemClickListener;
import app.data.AppSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.chat.ChatActivity;
import com.evdenor.xnapppresales.chat.ChatDatabaseAdapter;
import com.evdenor.xnapppresales.chat.ChatTabList;
import com.evdenor.xnappsales.ulth.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.MenuItemUtils;

/**
 * The activity is its own GestureDetector listener, so onFling below receives the flings found in
 * every touch passed through dispatchTouchEvent.
 */
public class XnappBaseFragmentActivity extends FragmentActivity implements GestureDetector.OnGestureListener {

    /**
     * Created in onCreate; dispatchTouchEvent and onTouchEvent read it unchecked, so they depend
     * on onCreate having run first.
     */
    public GestureDetector gestureDetector;
    /**
     * Static, so one flag is shared by every instance of this class and its subclasses: while any
     * one of them has the receiver registered, onResume in another instance skips registering its
     * own receiver.
     */
    public static boolean receiverRegistered = false;
    /**
     * Set by setupToolbars from its header argument; groupCreateReceiver compares it with the chat
     * title string to decide whether to call onChatTabRefresh.
     */
    public String title = "";
    public AudioManager audioManager;
    /**
     * Replaced with a new player for each notification sound; the completion listener resets and
     * releases that player.
     */
    public MediaPlayer mp;
    public Vibrator vibrator;
    public ChatDatabaseAdapter chatHelper;
    /**
     * Becomes true only in setupToolbars when the chat setting is 1; onResume then expects
     * headerToolbar to hold the chat item with id 135.
     */
    public boolean chatEnabled = false;
    /**
     * Each stays null unless setupToolbars inflates it: the footer needs isConfigurable, the
     * header needs hasHeaderToolbar or the chat setting.
     */
    public Toolbar headerToolbar, footerToolbar;

    /**
     * Static accessor for the title field, used by groupCreateReceiver to tell whether the current
     * screen is the chat screen.
     */
    public static String getActivityTitle(XnappBaseFragmentActivity context) {
        return context.title;
    }

    /**
     * Returns a new array one slot longer with menuId at the end; the input array is left
     * unchanged. Example: {101, 102} with 135 gives {101, 102, 135}.
     */
    public int[] appendMenuId(int[] menuIds, int menuId) {
        int[] newMenuIds = Arrays.copyOf(menuIds, menuIds.length + 1);
        newMenuIds[newMenuIds.length - 1] = menuId;
        return newMenuIds;
    }

    public void setupToolbars(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                                 boolean useHamburgerToggle, boolean shouldSearchHeader,
                                 int[] footerMenuIds, int[] headerMenuIds, String header) {
        // Stored before any toolbar work, so the title is set even when neither toolbar is
        // created.
        this.title = header;
        if (isConfigurable) {
            footerToolbar = findViewById(R.id.toolbar_footer);
            footerToolbar.inflateMenu(R.menu.menu_toolbar_footer);
            if (shouldAddOneClickMenu) {
                // Hands the sub-menu of the one-click item to prepareOneClickSubMenu, which is
                // empty here, so an override can fill it before the footer ids are processed.
                this.prepareOneClickSubMenu(footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu());
            }
            // A null footerMenuIds makes the loop in addFooterMenuItems throw, which that method
            // catches and logs, so the footer then keeps only the menu inflated from XML.
            this.addFooterMenuItems(footerToolbar.getMenu(), footerMenuIds);

            // The footer gives clicks only to onCustomMenuItemSelected; unlike the header, it
            // never falls back to handleMenuItem, so the chat and about cases are not reached from
            // the footer.
            footerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean handleMenuItem(MenuItem item) {
                    return onCustomMenuItemSelected(item);
                }
            });
        }

        // With the chat setting on, the header is forced on even if the caller passed false, and
        // the chat id is added to the caller's ids. Example: null or {} becomes {135}, and {101}
        // becomes {101, 135}.
        if (AppSettings.getChatSetting() == 1) {
            chatEnabled = true;
            hasHeaderToolbar = true;
            // 135 is the chat menu item
            if (headerMenuIds == null || headerMenuIds.length == 0) {
                headerMenuIds = new int[]{135};
            } else {
                headerMenuIds = this.appendMenuId(headerMenuIds, 135);
            }
        }
        if (hasHeaderToolbar) {
            // The layout must contain toolbar_header; otherwise findViewById returns null and the
            // next call throws, because nothing here catches that.
            headerToolbar = findViewById(R.id.toolbar_header);
            headerToolbar.inflateMenu(R.menu.menu_toolbar_header);
            headerToolbar.setTitle(header);
            // as XnappBaseActivity: a header without menu ids (the promotion screens) shows only its title
            if (headerMenuIds != null) {
                this.addHeaderMenuItems(headerToolbar.getMenu(), headerMenuIds);
            }

            // Tapping the header itself, not one of its menu items, shows the status bar again
            // until the timer in toggleStatusBar hides it.
            headerToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XnappBaseFragmentActivity.this.toggleStatusBar();
                }
            });

            headerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean handleMenuItem(MenuItem item) {
                    // Subclass handling comes first, so an override that returns true for id 135
                    // or item_about replaces the base chat and about actions.
                    if (onCustomMenuItemSelected(item)) {
                        return true;
                    } else {
                        return XnappBaseFragmentActivity.this.handleMenuItem(item);
                    }
                }
            });

            if (shouldSearchHeader) {
                MenuItem searchItem = headerToolbar.getMenu().findItem(R.id.item_search);
                // Needs item_search in menu_toolbar_header with a SearchView action view.
                // onQueryTextChange forwards its text to onSearchQueryChanged. Both callbacks return false, which
                // leaves the SearchView's default handling in place.
                SearchView searchView = (SearchView) MenuItemUtils.getActionView(searchItem);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        onSearchQueryChanged(newText);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Base handling for header items: 135 opens the chat tab list, and item_about shows the app's
     * versionName in an alert. Every other id returns false, so the click is reported as not
     * handled.
     */
    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 135: // Chat
                startActivity(new Intent(this, ChatTabList.class));
                return true;

            case R.id.item_about:
                try {
                    // The package info is looked up with flag 0, which is enough for versionName;
                    // any failure is swallowed and true is still returned, so the click counts as
                    // handled with no dialog shown.
                    String assetVersion = "Version:"+ (XnappBaseFragmentActivity.this.getPackageManager().getPackageInfo(XnappBaseFragmentActivity.this.getPackageName(), 0)).versionName;;
                    AppUtils.showAlertDialog(this, "About", assetVersion);
                } catch (Exception e) { }
                return true;
            default:
                return false;
        }
    }

    /**
     * Called from setupToolbars' SearchView listener on each text change; empty here, so searching
     * does nothing unless a subclass overrides it.
     */
    public void onSearchQueryChanged(String newText) { }

    /**
     * Called from onFling for a qualifying swipe with positive horizontal distance, and
     * onSwipeLeft for negative; both are empty here.
     */
    public void onSwipeRight() { }

    public void onSwipeLeft() { }

    /**
     * Clearing FLAG_FULLSCREEN and forcing not-fullscreen shows the status bar; a one-shot Timer
     * then restores fullscreen after AppConstants.statusBarDelay milliseconds.
     */
    public void toggleStatusBar() {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Each call creates its own Timer, so taps in quick succession each schedule a
            // restore, and the earliest one hides the bar.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the timer from inside its only task ends the timer's background
                    // thread after this single run.
                    timer.cancel();
                    // Window flags must be changed on the UI thread, while TimerTask runs on the
                    // timer's thread, hence the hop through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Window window = getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });
                }
            };
            timer.schedule(task, AppConstants.statusBarDelay);
        } catch (Exception e) {
            ErrorLogger.log("onToggleStatusbar", e, getClass().getSimpleName());
        }
    }

    /**
     * Hook consulted first by both toolbars' click listeners; returning true stops the header from
     * falling back to handleMenuItem. The base version handles nothing.
     */
    public boolean onCustomMenuItemSelected(MenuItem item) { return false; }

    @SuppressLint("AlwaysShowAction")
    public void addFooterMenuItems(Menu menu, int[] menuIds) {
        try {
            int order = 0;
            // Ids with no case are ignored; one try wraps the whole loop, so an exception on one
            // id also skips every id after it.
            for (int menuId : menuIds) {
                MenuItem item = null;
                switch (menuId) {
                    case 102: // Search
                        MenuItem searchItem = menu.findItem(R.id.item_search);
                        if (searchItem != null) {
                            searchItem.setVisible(true);
                        }
                        break;
                    case R.id.item_done:
                        MenuItem doneMenu = menu.findItem(R.id.item_done);
                        if (doneMenu != null) {
                            doneMenu.setVisible(true);
                        }
                        break;
                    case R.id.item_next:
                        MenuItem nextMenu = menu.findItem(R.id.item_next);
                        if (nextMenu != null) {
                            nextMenu.setVisible(true);
                        }
                        break;
                    case 101: // Add icon
                        item = menu.add(1, menuId, order++, R.string.LblText_Add);
                        item.setIcon(R.drawable.action_add);
                        break;
                    case 103: // One click menu
                        MenuItem oneclickmenu = menu.findItem(R.id.item_one_click);
                        if (oneclickmenu != null) {
                            oneclickmenu.setVisible(true);
                        }
                        break;
                    case 107: // Print
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_print);
                        break;
                    case 109: // Map
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_map);
                        break;

                    case 110: // Barcode
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_barcode);
                        break;

                    case 111: // Asset fault
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_asset_fault);
                        break;

                    case 112: // Camera
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_camera);
                        break;

                    case 113: // Graph
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_graphs);
                        break;

                    case 114:
                        item = menu.add(1, menuId, order++, R.string.Msg_Held_Order);
                        break;

                    case 115:
                        item = menu.add(1, menuId, order++, R.string.AdvList_NewOrder);
                        break;

                    case 116:
                        item = menu.add(1, menuId, order++, R.string.AdvList_NewReturn);
                        break;

                    case 117:
                        item = menu.add(1, menuId, order++, R.string.Msg_Held_Invoice);
                        item.setIcon(R.drawable.action_held_invoice);
                        break;

                    case 118:
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_cancel);
                        break;

                    case 119:
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.menu_icon_message);
                        break;

                    case 120:
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_notes);
                        break;

                    case 121:
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_webcheck);
                        break;

                    case 123: // Navigate Next
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.title_btn_next);
                        break;

                    case 124: // Navigate prev
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_prev);
                        break;

                    case 125: // BRANDS
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_brands);
                        break;

                    case 126: // Items
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_items);
                        break;
                    case 127: // Graphs
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_graphs);
                        break;
                    case 128: // Image
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_image);
                        break;
                    case 129: // Invoice
                        item = menu.add(1, menuId, order++, R.string.AdvList_NewInvoice);
                        item.setIcon(R.drawable.action_invoice);
                        break;
                    case 130: // Details
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_details);
                        break;
                    case 131: // Config
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_advanced_config);
                        break;
                    case 132: // Navigate prev
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.title_btn_prev);
                        break;
                    case 133: // Navigate Next
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.title_btn_next);
                        break;
                    case 134: // Graph
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.title_btn_graph);
                        break;
                    // Unlike the other added items, this one shows a text title and no icon.
                    case 136:
                        item = menu.add(1, menuId, order++, R.string.Select_Batch);
                        item.setTitle(R.string.Select_Batch);
                        break;
                    case R.id.item_filter:
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_filter);
                        break;
                    case 301:
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_scroll_next);
                        break;
                }
                // Only items created by menu.add are forced to always show as actions; items that
                // were just made visible keep the show-as-action setting from the XML.
                if(item != null) {
                    MenuItemUtils.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }

    /**
     * Called from setupToolbars with the one-click item's sub-menu when shouldAddOneClickMenu is
     * true; empty here.
     */
    public void prepareOneClickSubMenu(Menu oneClickSubMenu) {

    }

    /**
     * Same scheme as the footer, but with a different id set: item_done and item_next are added
     * here with icons rather than shown from XML, and item_filter and item_group are shown from
     * the header XML.
     */
    public void addHeaderMenuItems(Menu menu, int[] menuIds) {
        try {
            int order = 0;
            for (int menuId : menuIds) {
                MenuItem item = null;
                switch (menuId) {
                    case 102: // Search
                        MenuItem searchItem = menu.findItem(R.id.item_search);
                        if (searchItem != null) {
                            searchItem.setVisible(true);
                        }
                        break;
                    case R.id.item_done:
                        item = menu.add(1, menuId, order++, R.string.LblText_Done);
                        item.setIcon(R.drawable.action_done);
                        break;
                    case R.id.item_next:
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_next);
                        break;
                    case 135: // Chat
                        item = menu.add(1, menuId, order++, R.string.LblText_Info);
                        // Needs chatHelper from onCreate; if it is still null, the exception stops
                        // the loop and is logged, and the remaining header ids are not added.
                        if (chatHelper.hasUnreadMessages())
                            item.setIcon(R.drawable.xnapp_chat_newmsg);
                        else
                            item.setIcon(R.drawable.xnapp_chat);
                        break;
                    case R.id.item_filter:
                        MenuItem filterMenu = menu.findItem(R.id.item_filter);
                        if (filterMenu != null) {
                            filterMenu.setVisible(true);
                        }
                        break;
                    case R.id.item_group:
                        MenuItem groupMenu = menu.findItem(R.id.item_group);
                        if (groupMenu != null) {
                            groupMenu.setVisible(true);
                        }
                        break;
                    case 101: // Add icon
                        item = menu.add(1, menuId, order++, R.string.LblText_Add);
                        item.setIcon(R.drawable.action_add);
                        break;
                    case 103: // One click menu
                        MenuItem oneclickmenu = menu.findItem(R.id.item_one_click);
                        if (oneclickmenu != null) {
                            oneclickmenu.setVisible(true);
                        }
                        break;
                }
                if(item != null) {
                    MenuItemUtils.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }

    /**
     * Called by groupCreateReceiver after each broadcast while the title equals the chat title
     * string; empty here.
     */
    public void onChatTabRefresh() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Normal dispatch runs first so child views still get the event, then every event is also
        // fed to the gesture detector. The return value is the detector's, not the result of
        // super's dispatch.
        super.dispatchTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After the default handling, AppUtils.applyConfiguration is called on this activity with
        // the new configuration in place.
        AppUtils.applyConfiguration(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and the theme must be set before super.onCreate and before any
        // content view, or Android rejects or ignores them.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A theme value of 0 is treated as not yet loaded and is read from the "AppConfig"
        // preferences; a stored 0, or a missing key, leaves it 0, so the read is repeated on the
        // next create.
        if (AppConfig.appTheme == 0) {
            SharedPreferences prefs = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            AppConfig.appTheme = prefs.getInt("APPTHEME", 0);
        }
        this.setTheme(AppUtils.getThemeResId(AppConfig.appTheme));
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this);
        Window window = this.getWindow();
        // Screens start fullscreen; toggleStatusBar undoes these two flags only for a limited
        // time.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Created here so setupToolbars, onResume and the receiver can check unread messages and
        // sender names.
        chatHelper = new ChatDatabaseAdapter(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // topDelta is the upward movement and swipeDistance the rightward movement between the
            // down and up events.
            float topDelta = e1.getY() - e2.getY();
            float swipeDistance = e2.getX() - e1.getX();
            float velocityDistance = 200;
            float minSwipeDistance = 120;
            float tolerance = 250;
            // Horizontal swipe
            if (Math.abs(topDelta) < tolerance
                    && Math.abs(velocityX) >= velocityDistance
                    && Math.abs(swipeDistance) >= minSwipeDistance) {
                if (swipeDistance > 0) {
                    this.onSwipeRight();
                } else {
                    this.onSwipeLeft();
                }
                return true;
            }
            // Vertical swipe is consumed without action
            if (Math.abs(swipeDistance) < tolerance
                    && Math.abs(velocityY) >= velocityDistance
                    && Math.abs(topDelta) >= minSwipeDistance) {
                return true;
            }
        } catch (Exception e) {
            // A null e1, which the framework can pass, lands here and the fling is reported as not
            // consumed.
            ErrorLogger.log("onFling", e, this.getClass().getSimpleName());
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    /**
     * Unregisters whenever a registration is tracked, even if the chat setting changed after
     * registering.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cleared before unregistering, so the flag reads false even if unregisterReceiver throws.
        if (receiverRegistered) {
            receiverRegistered = false;
            this.unregisterReceiver(groupCreateReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The unread check and registration happen only while the chat setting is 1; with it
            // off, a receiver already tracked by the static flag is still removed in onPause.
            if (AppSettings.getChatSetting() == 1) {
                if(this.chatEnabled){
                    if (chatHelper.hasUnreadMessages()) {
                        // Refreshes the chat icon each time the screen comes back, since messages
                        // may have been read on another screen.
                        headerToolbar.getMenu().findItem(135).setIcon(R.drawable.xnapp_chat_newmsg);
                    } else {
                        headerToolbar.getMenu().findItem(135).setIcon(R.drawable.xnapp_chat);
                    }
                }
                if (!receiverRegistered) {
                    IntentFilter intentFilter = new IntentFilter("GroupCreate");
                    // The permission argument means only senders holding that permission can
                    // deliver "GroupCreate" broadcasts here; the null scheduler runs onReceive on
                    // the main thread.
                    this.registerReceiver(groupCreateReceiver, intentFilter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
                    receiverRegistered = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("onResume", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Handles "GroupCreate" broadcasts while registered. MessageStatus 2 takes the message path:
     * send an auto message, toast the sender and text, alert by ringer mode, and mark the chat
     * icon. Any other status toasts the created group's name. Either path may end in
     * onChatTabRefresh.
     */
    public BroadcastReceiver groupCreateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("GroupCreate")) {
                try {
                    int Messagestatus = intent.getExtras().getInt("MessageStatus");
                    if (Messagestatus == 2) {
                        String MsgFrom = intent.getExtras().getString("Sender");
                        String Msg = intent.getExtras().getString("Message");
                        String grpCode = intent.getExtras().getString("GroupCode");
                        int messageId = intent.getExtras().getInt("Message_Id");
                        int chatStatus = intent.getExtras().getInt("ChatStatus");
                        // The received values are passed to sendAutoMessage on a ChatActivity
                        // created with new rather than started by the system.
                        ChatActivity callChatObj = new ChatActivity();
                        callChatObj.sendAutoMessage(chatStatus, MsgFrom, messageId, grpCode);

                        String msg = "";
                        // Messages containing the file tag are shown as a received file with only
                        // the sender's name; other messages show the sender's name, then on a new
                        // line the message label and the text.
                        if (Msg.contains(AppSettings.getFileMessageTag())) {
                            msg = getString(R.string.Chat_LblText_ReceivedFile);
                            msg += " " + chatHelper.getUserName(MsgFrom);
                        } else {
                            msg = getString(R.string.Chat_LblText_ReceivedFrom);
                            msg += " " + chatHelper.getUserName(MsgFrom);
                            msg += "\n ";
                            msg += getString(R.string.MenuBtnText_Message);
                            msg += ": " + Msg;
                        }
                        Toast.makeText(XnappBaseFragmentActivity.this, msg, Toast.LENGTH_SHORT).show();

                        // The alert follows the ringer mode: normal plays the sound once, vibrate
                        // buzzes for 500 ms, and silent does nothing.
                        switch (audioManager.getRingerMode()) {
                            case AudioManager.RINGER_MODE_NORMAL:
                                mp = MediaPlayer.create(XnappBaseFragmentActivity.this, R.raw.s1);
                                // The completion listener resets and releases the player, so each
                                // sound frees its own player; mp keeps a reference to the last one
                                // created.
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        player.reset();
                                        player.release();
                                    }
                                });
                                mp.start();
                                break;
                            case AudioManager.RINGER_MODE_SILENT:
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(500);
                                break;
                        }

                        // Assumes the header holds item 135; if it does not, the exception skips
                        // the title check below and is logged.
                        headerToolbar.getMenu().findItem(135).setIcon(R.drawable.xnapp_chat_newmsg);
                    } else {
                        String Msg = "Created group: " + intent.getExtras().getString("GroupName");
                        Toast.makeText(XnappBaseFragmentActivity.this, Msg, Toast.LENGTH_SHORT).show();
                    }

                    // The title set by setupToolbars is compared with the localized chat title, so
                    // onChatTabRefresh runs only on the screen whose header text is exactly that
                    // string.
                    if (getActivityTitle(XnappBaseFragmentActivity.this).equals(XnappBaseFragmentActivity.this.getString(R.string.Chat_Title)))
                        onChatTabRefresh();

                } catch (Exception e) {
                    ErrorLogger.log("receiver", e, getClass().getSimpleName());
                }
            }
        }
    };

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector still sees events that reach the activity, and returning true claims every
        // one of them as consumed.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
