package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.TextView;

import app.data.DataSync;
import app.util.AppConfig;

import com.evdenor.xnappsales.ulth.R;

/**
 * State of the day's sync: the session state (RtSessionControl EodState, its name), whether the
 * initial download was done, and the last transaction keys of the sync service.
 */
public class SyncStatus extends XnappBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.LblText_SyncStatus));
		((TextView) findViewById(R.id.txt_ListMessage)).setText(getStatusText());
	}

	public final String getStatusText() {
		return "EodState : " + DataSync.getSyncState()
				+ "\nInitialDownload : " + DataSync.getInitialDownload()
				+ "\nTransactionKey : " + AppConfig.transactionKey
				+ "\nLoadsheetTransactionKey : " + AppConfig.loadsheetTransactionKey;
	}
}
