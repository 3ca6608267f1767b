package com.evdenor.xnapppresales.forms;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import app.data.SalesmanDao;
import app.util.AppConfig;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

/**
 * About the application: name, version and build, the device id and model, and the salesman.
 */
public class About extends XnappBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.MsgTitle_About));
		String version = "";
		long build = 0;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.B")[0];   // as the sync screen: "1.0.0.B1" is version 1.0.0, build 1
			build = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			ErrorLogger.logError("About version", e, getClass().getSimpleName());
		}
		((TextView) findViewById(R.id.txt_ListMessage)).setText(getString(R.string.TitleText_AppName)
				+ "\n" + getString(R.string.LblText_Version) + " : " + version
				+ "\n" + getString(R.string.LblText_Build) + " : " + build
				+ "\n" + AppConfig.deviceId + "  " + Build.MANUFACTURER + " " + Build.MODEL
				+ (SalesmanDao.getSalesmanCode() == null ? "" : "\n" + SalesmanDao.getSalesmanCode()));
	}
}
