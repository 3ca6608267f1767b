package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.data.SalesmanDao;
import app.util.AppConstants;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

/**
 * Login of the route's salesman (RtSalesmanDetails, loaded by SalesmanDao). The password typed must
 * equal the stored one: then RESULT_OK goes back to MainMenu; a wrong password is refused with a
 * message; back returns RESULT_CANCELED (MainMenu closes the app).
 */
public class Login extends XnappBaseActivity {

	public EditText passwordText;
	public TextView messageText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.Login_Title));
		new SalesmanDao(this).loadSalesmanDetails();
		((TextView) findViewById(R.id.txt_LoginUser)).setText(SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName());
		passwordText = (EditText) findViewById(R.id.edt_LoginPassword);
		messageText = (TextView) findViewById(R.id.txt_LoginMessage);
		findViewById(R.id.btn_Login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(passwordText.getText().toString());
			}
		});
		ErrorLogger.logInfo("onCreate - Login", getClass().getSimpleName(), 2, "NAV");
	}

	/** True and RESULT_OK when password matches the salesman's; false with a message otherwise. */
	public boolean login(String password) {
		String stored = SalesmanDao.getPassword();
		if (stored == null || !stored.equals(password)) {
			ErrorLogger.logInfo("Login refused for " + SalesmanDao.getSalesmanCode(), getClass().getSimpleName(), 2, "NAV");
			messageText.setText(getString(R.string.Msg_InvalidPassword));
			passwordText.setText("");
			return false;
		}
		XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
		app.loggedIn = true;
		app.username = SalesmanDao.getSalesmanCode();
		ErrorLogger.logInfo("Login succeeded for " + app.username, AppConstants.TAG, 2, "NAV");
		setResult(Activity.RESULT_OK);
		finish();
		return true;
	}

	@Override
	public void onBackRequested() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		onBackRequested();
	}
}
