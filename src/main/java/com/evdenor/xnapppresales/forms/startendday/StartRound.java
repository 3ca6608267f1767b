package com.evdenor.xnapppresales.forms.startendday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.DebouncedItemClickListener;
import app.data.DataSync;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.util.AppUtils;
import app.util.ErrorLogger;
import data.DbHelper;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

/**
 * Start of the van's round, opened from MainMenu's Start Round entry after RoundStarter set the
 * route date: shows the route and its date; the button marks the round as started (round state 1 and
 * route stage 1, saved) and returns RESULT_OK. Its list opens the route notebook.
 */
public class StartRound extends XnappBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.StartRound_Title));
		((TextView) findViewById(R.id.txt_ListMessage)).setText(RouteInfo.getRouteCode() + "  " + RouteSession.store.getString("RouteDate"));
		Button start = (Button) findViewById(R.id.btn_ListAction);
		start.setText(getString(R.string.StartRound_Button));
		start.setVisibility(View.VISIBLE);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRound();
			}
		});
		// The route notebook (RouteNoteBookTabV1) is kept beside the start of the round.
		ListView list = (ListView) findViewById(R.id.lv_MenuList);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{getString(R.string.TitleText_RouteNoteBook)}));
		list.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(StartRound.this, RouteNoteBookTabV1.class));
			}
		});
		ErrorLogger.logInfo("onCreate - StartRound", getClass().getSimpleName(), 2, "NAV");
	}

	public final void startRound() {
		DbHelper dbHelper = new DbHelper(this);
		dbHelper.setRoundState(1);
		dbHelper.commit();
		// the van menu opens the day's entries at route stage 1
		DataSync dataSync = new DataSync(this);
		DataSync.setFlag((byte) 1);
		dataSync.save();
		AppUtils.showToast(this, getString(R.string.Msg_RoundStarted));
		setResult(Activity.RESULT_OK);
		finish();
	}
}
