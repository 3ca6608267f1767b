package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.DebouncedItemClickListener;
import app.data.RouteSession;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Beat (day's route plan) selection: lists the beats of RtBeat; the beat tapped becomes the route
 * session's beat (BeatId, WeekNumber, DayNumber, saved) and the customer selection opens. Opened
 * from the dashboard's shortcut ("ShortCutButton"), it then returns RESULT_OK and closes.
 */
public class BeatSelection extends XnappBaseActivity {

	/** Set when the user left the beat selection on purpose (MainMenu then opens nothing more). */
	public static boolean finishRequested = false;
	/** Kept selection state between visits; the dashboard clears it. */
	public static boolean keepState = false;
	/** True while opened from a dashboard shortcut. */
	public static boolean shortcutMode = false;

	public ArrayList<String[]> beats = new ArrayList<>();
	public ListView beatList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.Beat_Title));
		shortcutMode = getIntent().getBooleanExtra("ShortCutButton", false);
		finishRequested = false;
		loadBeats();
		beatList = (ListView) findViewById(R.id.lv_MenuList);
		ArrayList<String> labels = new ArrayList<>();
		for (String[] beat : beats) {
			labels.add(beat[1] + " - " + beat[2]);
		}
		beatList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		((TextView) findViewById(R.id.txt_ListMessage)).setText(beats.isEmpty() ? getString(R.string.Msg_NoBeats) : "");
		beatList.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectBeat(position);
			}
		});
		ErrorLogger.logInfo("onCreate - " + getClass().getSimpleName(), getClass().getSimpleName(), 2, "NAV");
	}

	/** Rows of RtBeat: BeatID, BeatCode, BeatName, WeekNumber, DayNumber. */
	public final void loadBeats() {
		Cursor cursor = null;
		try {
			cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery("SELECT BeatID, BeatCode, BeatName, WeekNumber, DayNumber FROM RtBeat ORDER BY BeatID", null);
			while (cursor != null && cursor.moveToNext()) {
				beats.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)});
			}
		} catch (Exception e) {
			ErrorLogger.logError("loadBeats", e, getClass().getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public final void selectBeat(int position) {
		String[] beat = beats.get(position);
		RouteSession.store.put("BeatId", beat[0]);
		RouteSession.store.put("WeekNumber", beat[3]);
		RouteSession.store.put("DayNumber", beat[4]);
		new RouteSession(this).save();
		onBeatSelected();
		startActivity(new Intent(this, customerScreen()));
		if (shortcutMode) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/** Hook for the version 2 screen's flag. */
	public void onBeatSelected() {
	}

	public Class<?> customerScreen() {
		return CustomerSelection.class;
	}

	@Override
	public void onBackRequested() {
		finishRequested = true;
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		onBackRequested();
	}
}
