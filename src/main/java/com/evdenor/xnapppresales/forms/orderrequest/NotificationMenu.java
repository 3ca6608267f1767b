package com.evdenor.xnapppresales.forms.orderrequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapters.MainMenuAdapter;
import app.adapters.DebouncedItemClickListener;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import menuitems.MainMenuItem;

/**
 * Notifications of the route: the status of the order requests sent to the back office.
 */
public class NotificationMenu extends XnappBaseActivity {

	public ArrayList<MainMenuItem> menuItems = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.Notification_Title));
		loadMenuItems();
		ListView listView = (ListView) findViewById(R.id.lv_MainMenu);
		listView.setAdapter(new MainMenuAdapter(this, menuItems));
		listView.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				switch (menuItems.get(position).actionId) {
					case 0:
						intent = new Intent(NotificationMenu.this, OrderRequestStatus.class);
						break;
					default:
						break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		ErrorLogger.logInfo("onCreate - NotificationMenu", getClass().getSimpleName(), 2, "NAV");
	}

	public final void addItem(int iconRes, int label, int actionId) {
		MainMenuItem item = new MainMenuItem();
		item.iconRes = iconRes;
		item.label = getString(label);
		item.actionId = actionId;
		menuItems.add(item);
	}

	public final void loadMenuItems() {
		addItem(R.drawable.menu_icon_notification, R.string.TitleText_PreOrderSummary, 0);
	}
}
