package com.evdenor.xnapppresales.forms;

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
 * Menu of the reports: the tabbed daily reports (orders, invoices, collections, returns), the collection ageing summary, the route review and the beat review.
 */
public class ReportsMenu extends XnappBaseActivity {

	public ArrayList<MainMenuItem> menuItems = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.Reports_Title));
		loadMenuItems();
		ListView listView = (ListView) findViewById(R.id.lv_MainMenu);
		listView.setAdapter(new MainMenuAdapter(this, menuItems));
		listView.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				switch (menuItems.get(position).actionId) {
					case 0:
						intent = new Intent(ReportsMenu.this, ReportsMainV1.class);
						break;
					case 1:
						intent = new Intent(ReportsMenu.this, AgingCollectionSummary.class);
						break;
					case 2:
						intent = new Intent(ReportsMenu.this, RouteReview.class);
						intent.putExtra("ROUTEREVIEW_TYPE", 1);
						break;
					case 3:
						intent = new Intent(ReportsMenu.this, BeatReview.class);
						break;
					default:
						break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		ErrorLogger.logInfo("onCreate - ReportsMenu", getClass().getSimpleName(), 2, "NAV");
	}

	public final void addItem(int iconRes, int label, int actionId) {
		MainMenuItem item = new MainMenuItem();
		item.iconRes = iconRes;
		item.label = getString(label);
		item.actionId = actionId;
		menuItems.add(item);
	}

	public final void loadMenuItems() {
		addItem(R.drawable.menu_icon_reports, R.string.TitleText_DailyReport, 0);
		addItem(R.drawable.menu_icon_reports, R.string.MenuBtnText_CreditSummary_Report, 1);
		addItem(R.drawable.menu_icon_reports, R.string.TitleText_RouteReview, 2);
		addItem(R.drawable.menu_icon_reports, R.string.MenuBtnText_Endday_Report, 3);
	}
}
