package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapters.MainMenuAdapter;
import app.adapters.DebouncedItemClickListener;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import menuitems.MainMenuItem;

/**
 * Base of the list menus: the menu items on the main menu list under a title; a tap on an item opens
 * the screen that screenFor gives for its action id.
 */
public abstract class ListMenuActivity extends XnappBaseActivity {

	public ArrayList<MainMenuItem> menuItems = new ArrayList<>();

	public abstract void loadMenuItems();

	// The screen an action id opens, null for none
	public abstract Class<?> screenFor(int actionId);

	// The extras the opened screen reads
	public void addExtras(int actionId, Intent intent) {
	}

	public void showMenu(int title) {
		setContentView(R.layout.main);
		setupScreen(false, false, true, false, false, null, null, getString(title));
		loadMenuItems();
		ListView listView = (ListView) findViewById(R.id.lv_MainMenu);
		listView.setAdapter(new MainMenuAdapter(this, menuItems));
		listView.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				int actionId = menuItems.get(position).actionId;
				Class<?> screen = screenFor(actionId);
				if (screen != null) {
					Intent intent = new Intent(ListMenuActivity.this, screen);
					addExtras(actionId, intent);
					startActivity(intent);
				}
			}
		});
	}

	public final void addItem(int iconRes, int label, int actionId) {
		MainMenuItem item = new MainMenuItem();
		item.iconRes = iconRes;
		item.label = getString(label);
		item.actionId = actionId;
		menuItems.add(item);
	}
}
