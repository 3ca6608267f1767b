package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.DebouncedItemClickListener;
import app.data.SurveyDao;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Surveys of the visited customer (their survey key's plans, SurveyDao): every survey of every
 * survey type; the survey tapped opens in SurveyV2, with its stored answers when it has some.
 */
public class SurveyMenu extends XnappBaseActivity {

	public ArrayList<int[]> surveys = new ArrayList<>();
	public ArrayList<String> titles = new ArrayList<>();
	public SurveyDao surveyDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Survey));
		surveyDao = new SurveyDao(this);
		loadSurveys();
		ListView list = (ListView) findViewById(R.id.lv_MenuList);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		((TextView) findViewById(R.id.txt_ListMessage)).setText(surveys.isEmpty() ? getString(R.string.Msg_NoSurveys) : "");
		list.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				openSurvey(position);
			}
		});
	}

	/** surveys holds {SurveyID, SurveyType} per row, titles the SurveyTitle. */
	public final void loadSurveys() {
		ArrayList<Integer> types = new ArrayList<>();
		Cursor cursor = surveyDao.getSurveyTypes();
		try {
			while (cursor != null && cursor.moveToNext()) {
				types.add(cursor.getInt(cursor.getColumnIndex("SurveyType")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		for (int type : types) {
			Cursor details = surveyDao.getSurveyDetails((byte) type);
			try {
				while (details != null && details.moveToNext()) {
					surveys.add(new int[]{details.getInt(details.getColumnIndex("SurveyID")), type});
					titles.add(details.getString(details.getColumnIndex("SurveyTitle")));
				}
			} catch (Exception e) {
				ErrorLogger.logError("loadSurveys", e, getClass().getSimpleName());
			} finally {
				if (details != null) {
					details.close();
				}
			}
		}
	}

	public final void openSurvey(int position) {
		Intent intent = new Intent(this, SurveyV2.class);
		intent.putExtra(SurveyV2.SURVEY_ID_KEY, surveys.get(position)[0]);
		startActivity(intent);
	}
}
