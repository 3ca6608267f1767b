package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import app.util.AppConstants;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.io.File;

/**
 * Clears the device's data after a confirmation: the database is closed and deleted and the
 * stored settings (AppConfig preferences) are emptied, so the next start begins as a new install.
 */
public class ClearDataActivity extends XnappBaseActivity {

	public TextView messageText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Clear_Data));
		messageText = (TextView) findViewById(R.id.txt_ListMessage);
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt))
				.setMessage(getString(R.string.Msg_ClearDataConfirm))
				.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearData();
					}
				})
				.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	public final boolean clearData() {
		try {
			XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
			if (app.dbHelper != null) {
				app.dbHelper.close();
				app.dbHelper = null;
			}
			boolean deleted = AppConstants.dbPath == null || !new File(AppConstants.dbPath).exists() || new File(AppConstants.dbPath).delete();
			getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit().clear().commit();
			messageText.setText(getString(R.string.Msg_DataCleared));
			ErrorLogger.logInfo("Data cleared", getClass().getSimpleName(), 2, "NAV");
			return deleted;
		} catch (Exception e) {
			ErrorLogger.logError("clearData", e, getClass().getSimpleName());
			return false;
		}
	}
}
