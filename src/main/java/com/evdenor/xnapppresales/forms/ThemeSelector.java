package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.adapters.DebouncedItemClickListener;
import app.util.AppConfig;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulth.R;

/**
 * Choice of the application theme: the theme tapped is kept in AppConfig (preference APPTHEME)
 * and result 99 tells the settings screen to close and the main menu to relaunch in it.
 */
public class ThemeSelector extends XnappBaseActivity {

	public String[] themes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Theme_Selector));
		themes = getResources().getStringArray(R.array.theme_names);
		ListView list = (ListView) findViewById(R.id.lv_MenuList);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, themes));
		if (AppConfig.theme >= 0 && AppConfig.theme < themes.length) {
			list.setItemChecked(AppConfig.theme, true);
		}
		list.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectTheme(position);
			}
		});
	}

	public final void selectTheme(int position) {
		AppConfig.theme = position;
		AppConfig.appTheme = position;
		AppConfig.themeId = position;
		AppUtils.storeIntValue(this, "APPTHEME", position);
		setResult(99);
		finish();
	}
}
