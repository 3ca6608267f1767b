package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.data.RouteSession;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

/**
 * Application update prompt: names the latest version of RtAppVersion and the installed one;
 * Download opens the version's DownloadPath, back (later) closes the screen. MainMenu goes on with
 * the login flow whatever the result.
 */
public class FrmUpdateApp extends XnappBaseActivity {

	public String latestVersion = "";
	public String downloadPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.UpdateApp_Title));
		String installed = "";
		try {
			installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Cursor cursor = RouteSession.getAppVersionCursor(this);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					latestVersion = cursor.getString(cursor.getColumnIndex("AppVersion"));
					downloadPath = cursor.getString(cursor.getColumnIndex("DownloadPath"));
				}
				cursor.close();
			}
		} catch (Exception e) {
			ErrorLogger.logError("FrmUpdateApp onCreate", e, getClass().getSimpleName());
		}
		((TextView) findViewById(R.id.txt_ListMessage)).setText(getString(R.string.Msg_UpdateAvailable, latestVersion, installed));
		Button download = (Button) findViewById(R.id.btn_ListAction);
		download.setText(getString(R.string.UpdateApp_Download));
		download.setVisibility(downloadPath == null || downloadPath.isEmpty() ? View.GONE : View.VISIBLE);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath)));
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
