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
import app.ui.MenuItemUtils;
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

/**
 * Base of the app's Activity screens, the twin of XnappBaseFragmentActivity: header and footer
 * toolbars built from arrays of numeric menu ids, fullscreen windows, horizontal flings routed to
 * onSwipeLeft / onSwipeRight, and the chat "GroupCreate" broadcast while the chat setting is 1.
 *
 * Screens override the hooks below under several names. Each hook of a group calls the next one of
 * its group by default, so whichever name a screen overrides is reached:
 * a toolbar item goes to onCustomMenuItemSelected (then handleMenuItem, then the next / done /
 * previous hooks for item_next, item_done and item_prev); the header's navigation icon goes to
 * onBackRequested (default: finish); a tap on the header to onToggleStatusbar (default:
 * toggleStatusBar); the one-click submenu to prepareOneClickSubMenu; search text to
 * onSearchQueryChanged; a chat refresh to onChatTabRefresh.
 */
public class XnappBaseActivity extends FragmentActivity implements GestureDetector.OnGestureListener {

    public GestureDetector gestureDetector;
    /**
     * Shared by every screen: only one receiver registration is tracked at a time.
     */
    public static boolean receiverRegistered = false;
    public String title = "";
    public AudioManager audioManager;
    public MediaPlayer mp;
    public Vibrator vibrator;
    public ChatDatabaseAdapter chatHelper;
    public boolean chatEnabled = false;
    public Toolbar headerToolbar, footerToolbar;
    /** The footer toolbar when the screen has one, else the header (set by setupToolbars). */
    public Toolbar toolbar;
    /** Other names the screens use for the header toolbar. */
    public Toolbar titleToolbar, optionsToolbar;
    /** Other names the screens use for the footer toolbar. */
    public Toolbar footerView, footerBar, menuBar, menuToolbar, actionToolbar, bottomBar, bottomNav, navBar, navigation;
    // footer the keypad screens hide while their keypad is open (same toolbar)
    public Toolbar footerLayout, mainLayout;

    public static String getActivityTitle(XnappBaseActivity context) {
        return context.title;
    }

    /**
     * Returns a new array one element longer, with menuId last. menuIds must not be null.
     */
    public int[] appendMenuId(int[] menuIds, int menuId) {
        int[] newMenuIds = Arrays.copyOf(menuIds, menuIds.length + 1);
        newMenuIds[newMenuIds.length - 1] = menuId;
        return newMenuIds;
    }

    /**
     * The layout must contain toolbar_footer when isConfigurable is true, and toolbar_header
     * whenever the header is shown. useHamburgerToggle puts a navigation icon on the header that
     * calls onBackRequested.
     */
    public void setupToolbars(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        this.title = header;
        if (isConfigurable) {
            footerToolbar = findViewById(R.id.toolbar_footer);
            footerToolbar.inflateMenu(R.menu.menu_toolbar_footer);
            if (shouldAddOneClickMenu) {
                this.prepareOneClickSubMenu(footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu());
            }
            if (footerMenuIds != null) {
                this.addFooterMenuItems(footerToolbar.getMenu(), footerMenuIds);
            }
            footerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean handleMenuItem(MenuItem item) {
                    return onToolbarItem(item);
                }
            });
        }

        // With chat on, the header is forced on and 135 (chat) is added after the caller's ids.
        if (AppSettings.getChatSetting() == 1) {
            chatEnabled = true;
            hasHeaderToolbar = true;
            if (headerMenuIds == null || headerMenuIds.length == 0) {
                headerMenuIds = new int[]{135};
            } else {
                headerMenuIds = this.appendMenuId(headerMenuIds, 135);
            }
        }
        if (hasHeaderToolbar) {
            headerToolbar = findViewById(R.id.toolbar_header);
            headerToolbar.inflateMenu(R.menu.menu_toolbar_header);
            headerToolbar.setTitle(header);
            if (headerMenuIds != null) {
                this.addHeaderMenuItems(headerToolbar.getMenu(), headerMenuIds);
            }
            if (useHamburgerToggle) {
                headerToolbar.setNavigationIcon(R.drawable.action_navigation);
                headerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackRequested();
                    }
                });
            }
            // Tapping the header toolbar shows the status bar for a while (or the screen's own toggle).
            headerToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToggleStatusbar();
                }
            });
            headerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean handleMenuItem(MenuItem item) {
                    return onToolbarItem(item);
                }
            });
            if (shouldSearchHeader) {
                MenuItem searchItem = headerToolbar.getMenu().findItem(R.id.item_search);
                SearchView searchView = (SearchView) MenuItemUtils.getActionView(searchItem);
                if (searchView != null) {
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        String lastText = "";   // the search view empties its text as it opens too: that is no search

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            onSearchSubmitted(query);
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            if (newText.isEmpty() && !lastText.isEmpty()) onSearchSubmitted(newText);   // closed or emptied after a text: all listed again
                            lastText = newText;
                            onSearchQueryChanged(newText);
                            return false;
                        }
                    });
                }
            }
        }
        titleToolbar = headerToolbar;
        optionsToolbar = headerToolbar;
        footerView = footerToolbar;
        footerBar = footerToolbar;
        menuBar = footerToolbar;
        footerLayout = footerToolbar;
        mainLayout = footerToolbar;
        menuToolbar = footerToolbar;
        actionToolbar = footerToolbar;
        bottomBar = footerToolbar;
        bottomNav = footerToolbar;
        navBar = footerToolbar;
        navigation = footerToolbar;
        toolbar = footerToolbar != null ? footerToolbar : headerToolbar;
    }

    public void setupToolbar(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    public void setupActionBar(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    public void setupHeader(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    public void initToolbar(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    public void initActionBar(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    public void setupScreen(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    public void setupBaseLayout(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    public void setUpToolbar(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    public void setupToolBar(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    public void initToolbars(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                              boolean useHamburgerToggle, boolean shouldSearchHeader,
                              int[] footerMenuIds, int[] headerMenuIds, String header) {
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle, shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    /** A toolbar item: the screen's item hooks, then the base items, then next / done / previous. */
    public boolean onToolbarItem(MenuItem item) {
        if (onCustomMenuItemSelected(item) || handleMenuItem(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.item_next || id == 123 || id == 133) {
            onNextPressed();
            return true;
        } else if (id == R.id.item_done) {
            onDoneSelected();
            return true;
        } else if (id == R.id.item_prev || id == 124 || id == 132) {
            onPreviousPressed();
            return true;
        }
        return false;
    }

    /**
     * Base items: 135 opens the chat list, item_about shows the version. Other ids return false.
     */
    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 135: // Chat
                startActivity(new Intent(this, ChatTabList.class));
                return true;
            case R.id.item_about:
                try {
                    String assetVersion = "Version:" + (getPackageManager().getPackageInfo(getPackageName(), 0)).versionName;
                    AppUtils.showAlertDialog(this, "About", assetVersion);
                } catch (Exception e) {
                    ErrorLogger.log("handleMenuItem", e, getClass().getSimpleName());
                }
                return true;
            default:
                return false;
        }
    }

    public boolean onCustomMenuItemSelected(MenuItem item) {
        return onToolbarItemSelected(item);
    }

    public boolean onToolbarItemSelected(MenuItem item) {
        return onToolBarMenuItemSelected(item);
    }

    public boolean onToolBarMenuItemSelected(MenuItem item) {
        return onMenuItemSelected(item);
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return onActionItemSelected(item);
    }

    public boolean onActionItemSelected(MenuItem item) {
        return onMenuItemClicked(item);
    }

    public boolean onMenuItemClicked(MenuItem item) {
        return onToolbarMenuItemSelected(item);
    }

    public boolean onToolbarMenuItemSelected(MenuItem item) {
        return onMenuItemClick(item);
    }

    public boolean onMenuItemClick(MenuItem item) {
        return onHeaderMenuItemClick(item);
    }

    public boolean onHeaderMenuItemClick(MenuItem item) {
        return onMenuOptionSelected(item);
    }

    public boolean onMenuOptionSelected(MenuItem item) {
        return handleOptionsItem(item);
    }

    public boolean handleOptionsItem(MenuItem item) {
        return onFooterItemSelected(item);
    }

    public boolean onFooterItemSelected(MenuItem item) {
        return false;
    }

    public void onBackRequested() {
        onNavigateBack();
    }

    public void onNavigateBack() {
        onBackAction();
    }

    public void onBackAction() {
        onBackClicked();
    }

    public void onBackClicked() {
        onToolbarBack();
    }

    public void onToolbarBack() {
        goBack();
    }

    public void goBack() {
        onBack();
    }

    public void onBack() {
        onHeaderBackPressed();
    }

    public void onHeaderBackPressed() {
        onBackPressedAction();
    }

    public void onBackPressedAction() {
        onBackClick();
    }

    public void onBackClick() {
        cancelAndFinish();
    }

    public void cancelAndFinish() {
        cancelAndExit();
    }

    public void cancelAndExit() {
        finishWithCancel();
    }

    public void finishWithCancel() {
        onCancel();
    }

    public void onCancel() {
        closeActivity();
    }

    public void closeActivity() {
        closeScreen();
    }

    public void closeScreen() {
        onCloseRequest();
    }

    public void onCloseRequest() {
        handleBackNavigation();
    }

    public void handleBackNavigation() {
        finish();
    }

    public void onNextPressed() {
        onNextClicked();
    }

    public void onNextClicked() {
        goNext();
    }

    public void goNext() {
        onNextAction();
    }

    public void onNextAction() {
        onNextClick();
    }

    public void onNextClick() {
        onContinueAction();
    }

    public void onContinueAction() {
        onNext();
    }

    public void onNext() {
    }

    public void onDoneSelected() {
        onDoneAction();
    }

    public void onDoneAction() {
        onDonePressed();
    }

    public void onDonePressed() {
        onDoneRequested();
    }

    public void onDoneRequested() {
    }

    public void onPreviousPressed() {
    }

    public void onSearchQueryChanged(String newText) {
        onSearchTextChanged(newText);
    }

    public void onSearchTextChanged(String newText) {
        onSearch(newText);
    }

    public void onSearch(String newText) {
        OnSearch(newText);
    }

    public void OnSearch(String newText) {
        onSearchQuery(newText);
    }

    public void onSearchQuery(String newText) {
    }

    /** Search text submitted from the header's search view, or "" once it is closed or emptied. */
    public void onSearchSubmitted(String query) {
    }

    public void prepareOneClickSubMenu(Menu menu) {
        prepareOptionsMenu(menu);
    }

    public void prepareOptionsMenu(Menu menu) {
        onPrepareToolbarMenu(menu);
    }

    public void onPrepareToolbarMenu(Menu menu) {
        prepareToolbarMenu(menu);
    }

    public void prepareToolbarMenu(Menu menu) {
        onPrepareToolBarMenu(menu);
    }

    public void onPrepareToolBarMenu(Menu menu) {
        prepareMenu(menu);
    }

    public void prepareMenu(Menu menu) {
        buildOptionsMenu(menu);
    }

    public void buildOptionsMenu(Menu menu) {
        onPrepareMenu(menu);
    }

    public void onPrepareMenu(Menu menu) {
        populateMenu(menu);
    }

    public void populateMenu(Menu menu) {
        onPrepareActionMenu(menu);
    }

    public void onPrepareActionMenu(Menu menu) {
        onCreateToolbarMenu(menu);
    }

    public void onCreateToolbarMenu(Menu menu) {
        prepareToolbarFooterOptionsMenu(menu);
    }

    public void prepareToolbarFooterOptionsMenu(Menu menu) {
        onPrepareHeaderMenu(menu);
    }

    public void onPrepareHeaderMenu(Menu menu) {
        buildToolbarMenu(menu);
    }

    public void buildToolbarMenu(Menu menu) {
        onToolBarMenuCreated(menu);
    }

    public void onToolBarMenuCreated(Menu menu) {
        populateOptionsMenu(menu);
    }

    public void populateOptionsMenu(Menu menu) {
        prepareToolbarOptionsMenu(menu);
    }

    public void prepareToolbarOptionsMenu(Menu menu) {
    }

    public void onToggleStatusbar() {
        onToggleStatusBar();
    }

    public void onToggleStatusBar() {
        onToggleHeader();
    }

    public void onToggleHeader() {
        toggleStatusBar();
    }

    public void onChatTabRefresh() {
        onRefreshMenu();
    }

    public void onRefreshMenu() {
        onRefresh();
    }

    public void onRefresh() {
        onReset();
    }

    public void onReset() {
    }

    public void onSwipeRight() { }

    public void onSwipeLeft() { }


    /**
     * Shows the status bar now and restores fullscreen after AppConstants.statusBarDelay
     * milliseconds. The TimerTask runs on the Timer's own thread, so the flag change is posted
     * back with runOnUiThread. Each tap creates its own Timer and its own restore.
     */
    public void toggleStatusBar() {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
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
     * Ids 102, item_done, item_next and 103 only reveal items already inflated from
     * menu_toolbar_footer; those items keep their inflated show-as-action setting. The other known
     * ids add new items in group 1, always shown as actions, in array order. Unknown ids are
     * ignored, and a duplicate id adds a second item.
     */
    @SuppressLint("AlwaysShowAction")
    public void addFooterMenuItems(Menu menu, int[] menuIds) {
        try {
            // Only added items advance order, so revealed items do not shift the order of added
            // ones.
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
                    case 137: // PDF
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_pdf);
                        break;
                    case 138: // Reprint
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_print);
                        break;
                    case 139: // Share
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_share);
                        break;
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
                if(item != null) {
                    MenuItemUtils.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }


    /**
     * Same scheme as the footer. 135 picks its icon from the unread state. chatHelper is created
     * in onCreate, so this must run after super.onCreate of this class.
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
                    case 131: // Select all (collections)
                        item = menu.add(1, menuId, order++, "");
                        item.setIcon(R.drawable.action_select_all);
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
                    case 135: // Chat
                        item = menu.add(1, menuId, order++, R.string.LblText_Info);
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        onDispatchTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    /** Every touch of the screen, after the views had it; the result is not used. */
    public boolean onDispatchTouchEvent(MotionEvent event) {
        return onDispatchTouch(event);
    }

    public boolean onDispatchTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.applyConfiguration(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, and setTheme before
        // super.onCreate, for both to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The preference is re-read only while the static theme is 0, so a stored 0 is re-read on
        // every create.
        if (AppConfig.appTheme == 0) {
            SharedPreferences prefs = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            AppConfig.appTheme = prefs.getInt("APPTHEME", 0);
        }
        this.setTheme(AppUtils.getThemeResId(AppConfig.appTheme));
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this);
        Window window = this.getWindow();
        // Screens start fullscreen. toggleStatusBar reverses this only for a short time.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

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


    /**
     * A horizontal swipe needs vertical drift under 250, horizontal speed of at least 200, and
     * horizontal distance of at least 120. For example, x going from 100 to 300 with 40 of drift
     * at 900 per second calls onSwipeRight. A vertical swipe that meets the mirrored limits is
     * consumed without an action. Anything thrown is logged, and false is returned.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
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
        if (receiverRegistered) {
            receiverRegistered = false;
            this.unregisterReceiver(groupCreateReceiver);
        }
    }


    /**
     * The icon is refreshed only when this activity added the chat item in setupToolbars;
     * chatEnabled guards findItem(135) against a missing header. The receiver is registered with a
     * permission, so only senders holding it are delivered.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (AppSettings.getChatSetting() == 1) {
                if(this.chatEnabled){
                    if (chatHelper.hasUnreadMessages()) {
                        headerToolbar.getMenu().findItem(135).setIcon(R.drawable.xnapp_chat_newmsg);
                    } else {
                        headerToolbar.getMenu().findItem(135).setIcon(R.drawable.xnapp_chat);
                    }
                }
                if (!receiverRegistered) {
                    IntentFilter intentFilter = new IntentFilter("GroupCreate");
                    this.registerReceiver(groupCreateReceiver, intentFilter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
                    receiverRegistered = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("onResume", e, this.getClass().getSimpleName());
        }
    }


    /**
     * MessageStatus 2 takes the message path: an auto message through ChatActivity, a toast, sound
     * or vibration by ringer mode, and the unread chat icon. Any other status shows a
     * group-created toast. Any exception is logged and the broadcast is dropped.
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
                        ChatActivity callChatObj = new ChatActivity();
                        callChatObj.sendAutoMessage(chatStatus, MsgFrom, messageId, grpCode);

                        String msg = "";
                        // A message containing the file tag gets the file text and never shows the
                        // raw message.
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
                        Toast.makeText(XnappBaseActivity.this, msg, Toast.LENGTH_SHORT).show();

                        switch (audioManager.getRingerMode()) {
                            case AudioManager.RINGER_MODE_NORMAL:
                                mp = MediaPlayer.create(XnappBaseActivity.this, R.raw.s1);
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        // The player releases itself when done. mp still refers to
                                        // the released player afterwards.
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
                                // Vibrates for 500 milliseconds.
                                vibrator.vibrate(500);
                                break;
                        }

                        // Assumes the header toolbar holds item 135, which is only true when chat
                        // was enabled in setupToolbars.
                        headerToolbar.getMenu().findItem(135).setIcon(R.drawable.xnapp_chat_newmsg);
                    } else {
                        String Msg = "Created group: " + intent.getExtras().getString("GroupName");
                        Toast.makeText(XnappBaseActivity.this, Msg, Toast.LENGTH_SHORT).show();
                    }

                    // The refresh hook fires only on the screen whose title equals Chat_Title.
                    if (getActivityTitle(XnappBaseActivity.this).equals(XnappBaseActivity.this.getString(R.string.Chat_Title)))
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
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
