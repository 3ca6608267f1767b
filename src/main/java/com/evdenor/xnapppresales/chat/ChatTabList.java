/*
 * Hosts the two-page chat screen: a ViewPager fed by ChatPagerAdapter and driven by a
 * SlidingTabLayout. onCreate runs loadTabs first because the adapter is built from tabCount.
 * loadTabs syncs the route's chat users into the local chat database and sets the tab indices.
 * onCreate then picks an indicator color from the theme, attaches the adapter and selects the
 * starting page. Search text and refreshes go to whichever page fragment is current, found by its
 * pager tag, and the group menu item opens group creation.
 */
package com.evdenor.xnapppresales.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ChatPagerAdapter;
import app.data.AppSettings;
import app.data.RouteInfo;
import messaging.ChatListFragment;
import messaging.ChatManager;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

public class ChatTabList extends XnappBaseFragmentActivity {

	/**
	 * Number of pager pages. loadTabs sets it to 2, and it is passed to ChatPagerAdapter, so it
	 * must be set before the adapter is built.
	 */
	public int tabCount = 0;
	/**
	 * Static, so shared by every instance. A value of -1 means the tab is absent, which
	 * selectInitialTab checks.
	 */
	public static int firstTab;
	public static int secondTab;
	public SlidingTabLayout tabLayout;
	public ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_tab_list);
		loadTabs();
		setupToolbars(false, false, true, true, true, null,
				new int[]{R.id.item_group, 102}, getString(R.string.Chat_Title));
		headerToolbar.getMenu().findItem(135).setVisible(false);
		viewPager = (ViewPager) findViewById(R.id.pager_chat);

		// Assiging the Sliding Tab Layout View
		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_chat);

		// Themes 10 to 12 use fixed colors. Any other theme takes its windowBackground color, or
		// black if unset, and darkens it by scaling the HSV value by 0.8. For example, white at
		// value 1.0 becomes value 0.8, about RGB 204,204,204.
		int themeId = AppConfig.themeId;
		int themeColor;

		if (themeId == 10) {
			themeColor = getResources().getColor(R.color.colorPrimaryDark_v2);
		} else if (themeId == 11) {
			themeColor = getResources().getColor(R.color.yellow);
		} else if (themeId == 12) {
			themeColor = getResources().getColor(R.color.amber);
		} else {
			int[] attrs = {android.R.attr.windowBackground};
			TypedArray ta = obtainStyledAttributes(AppUtils.getThemeRes(themeId), attrs);
			themeColor = ta.getColor(0, Color.BLACK);
			ta.recycle();

			float[] hsv = new float[3];
			Color.colorToHSV(themeColor, hsv);
			hsv[2] *= 0.8f; // value component
			themeColor = Color.HSVToColor(hsv);
		}

		// tabCount is already 2 here. The same themeColor also tints the tab indicator below.
		ChatPagerAdapter adapter = new ChatPagerAdapter(getSupportFragmentManager(), this, tabCount, themeColor);
		viewPager.setAdapter(adapter);

		selectInitialTab();

		// When chat is unavailable, this overrides the page chosen by selectInitialTab.
		if (!chatHelper.isChatAvailable()) {
			selectTab(2);
		}

		tabLayout.setDividerColors(getResources().getColor(android.R.color.black));

		tabLayout.setSelectedIndicatorColors(themeColor);
		tabLayout.setCustomTabView(R.layout.custom_tab, R.id.customText);
		tabLayout.setViewPager(viewPager);
		tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				// Only the first page is refreshed on selection, which matches the
				// ChatListFragment cast in onChatTabRefresh.
				if (page == firstTab) {
					onChatTabRefresh();
				}
			}
		});
	}

	@Override
	public void onSearchQueryChanged(String newText) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Finds the current page's fragment by the "android:switcher:<pager id>:<position>"
			// tag. If none exists yet, the query is dropped. Page 0 is searched as a
			// ChatListFragment and page 1 as a SupervisorListFragment. Any cast or search failure
			// is logged, not thrown.
			Fragment currentFragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager_chat + ":" + viewPager.getCurrentItem());

			if (currentFragment != null) {
				if (viewPager.getCurrentItem() == 0) {
					ChatListFragment frag = (ChatListFragment) currentFragment;
					frag.search(newText);
				} else if (viewPager.getCurrentItem() == 1) {
					SupervisorListFragment frag = (SupervisorListFragment) currentFragment;
					frag.searchItems(newText);
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError("onBtnSearch", e, getClass().getSimpleName());
		}
	}

	/**
	 * Loads tabs.
	 */
	public final void loadTabs() {
		try {
			// If any stored contact's code contains the current session key (device prefix and
			// route code, as MainMenu makes it), all chat tables are cleared.
			ArrayList<ChatUser.ChatUserItem> arrSupervisors = chatHelper.getContacts(false);

			if (arrSupervisors.size() > 0) {
				for (int i = 0; i < arrSupervisors.size(); i++) {
					if (arrSupervisors.get(i).getUserCode().contains(AppSettings.getDeviceKeyPrefix() + "_" + RouteInfo.getRouteCode())) {
						chatHelper.deleteAllTables();
					}
				}
			}

			// Adds each route chat user whose code and type pair is not yet stored as a UserList
			// row, so repeated loads add no duplicates.
			ArrayList<ChatUser.ChatUserItem> chatUsers = RouteInfo.getChatUsers();

			if (chatUsers.size() > 0) {
				for (int i = 0; i < chatUsers.size(); i++) {
					if (!chatHelper.isUserExists(chatUsers.get(i).getUserCode(), chatUsers.get(i).getUserType())) {
						ContentValues values = new ContentValues();
						values.put("UserCode", chatUsers.get(i).getUserCode());
						values.put("UserName", chatUsers.get(i).getUserName());
						values.put("UserNameA", chatUsers.get(i).getUserNameAlt());
						values.put("UserType", chatUsers.get(i).getUserType());
						chatHelper.insertData("UserList", values);
					}
				}
			}

			// An exception in the steps above skips this block, leaving tabCount at 0 for the
			// adapter. On success firstTab is 0, secondTab is 1 and tabCount is 2.
			ChatManager.getInstance().groupName = "";
			firstTab = -1;
			secondTab = -1;
			tabCount = 0;

			tabCount++;
			firstTab = tabCount - 1;

			tabCount++;
			secondTab = tabCount - 1;
		} catch (Exception e) {
			ErrorLogger.logError("loadTabs", e, getClass().getSimpleName());
		}
	}

	/**
	 * Selects initial tab.
	 */
	public final void selectInitialTab() {
		// Falls back to secondTab when firstTab is -1. If both are -1, the pager stays on its
		// current page.
		int selectTab = firstTab;

		if (firstTab == -1) {
			selectTab = secondTab;

			if (secondTab == -1) {
				return;
			}
		}

		viewPager.setCurrentItem(selectTab);
	}

	public void selectTab(int position) {
		viewPager.setCurrentItem(position);
		findCurrentFragment();
	}

	public final void findCurrentFragment() {
		getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_chat + ":" + viewPager.getCurrentItem());
	}

	@Override
	public void onChatTabRefresh() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Uses the same tag lookup as search. The cast expects the current page to be a
		// ChatListFragment, as it is when onPageSelected calls this for firstTab.
		Fragment currentFragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager_chat + ":" + viewPager.getCurrentItem());

		if (currentFragment != null) {
			ChatListFragment chatListFragment = (ChatListFragment) currentFragment;
			chatListFragment.refresh();
		}
	}

	@Override
	public boolean onCustomMenuItemSelected(MenuItem item) {
		// Starts group creation with an empty GroupCode and request code 1. Any other item returns
		// false and is not handled here.
		if (item.getItemId() == R.id.item_group) {
			Intent i = new Intent(this, ChatGroupCreation.class);
			i.putExtra("CallingClass", "UserList");
			i.putExtra("GroupCode", "");
			startActivityForResult(i, 1);

			return true;
		} else {
			return false;
		}
	}

}
