package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapters.MainMenuAdapter;
import app.adapters.DebouncedItemClickListener;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import menuitems.MainMenuItem;

/**
 * Merchandising menu of a visit (operation menu variant 7): the customer's surveys, the asset
 * check and the shelf stock check.
 */
public class MerchandizeMenu extends XnappBaseActivity {

	public ArrayList<MainMenuItem> menuItems = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Merchandize));
		addItem(R.drawable.menu_icon_survey, R.string.MenuBtnText_Survey, 0);
		addItem(R.drawable.menu_icon_assets, R.string.MenuBtnText_Assets, 1);
		addItem(R.drawable.menu_icon_stocktake, R.string.TitleText_StockCheck, 2);
		ListView listView = (ListView) findViewById(R.id.lv_MainMenu);
		listView.setAdapter(new MainMenuAdapter(this, menuItems));
		listView.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				switch (menuItems.get(position).actionId) {
					case 0:
						intent = new Intent(MerchandizeMenu.this, SurveyMenu.class);
						break;
					case 1:
						intent = new Intent(MerchandizeMenu.this, AssetTracking.class);
						break;
					case 2:
						intent = new Intent(MerchandizeMenu.this, MerchandiseStockCheck.class);
						break;
					default:
						break;
				}
				if (intent != null) {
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
