package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The remaining stored settings (AppConfig preferences) of the device, one "KEY = value" line each,
 * for support staff.
 */
public class MoreSettings extends XnappBaseActivity {

	public ArrayList<String> lines = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.TitleText_MoreSettings));
		Map<String, ?> all = new TreeMap<>(getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getAll());
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			lines.add(entry.getKey() + " = " + entry.getValue());
		}
		((ListView) findViewById(R.id.lv_MenuList)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}
}
