package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import app.data.RouteInfo;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.ConfigAdvancedSettingsV1;
import com.evdenor.xnappsales.ulth.R;

/**
 * Password prompt in front of a protected screen. Mode 2 guards the advanced settings: the route's
 * password (RouteInfo Password) opens ConfigAdvancedSettingsV1 with the caller's CallingActivity and
 * closes the settings screen; a wrong password is refused with a message.
 */
public class PasswordDialog {

	public static final int MODE_ADVANCED_SETTINGS = 2;

	public Activity activity;
	public int mode;
	public String title;
	public String callingActivity;
	public AlertDialog dialog;
	public EditText passwordText;

	public PasswordDialog(Activity activity, int mode, String title, String callingActivity) {
		this.activity = activity;
		this.mode = mode;
		this.title = title;
		this.callingActivity = callingActivity;
	}

	public void show() {
		passwordText = new EditText(activity);
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		dialog = new AlertDialog.Builder(activity).setTitle(title).setView(passwordText)
				.setPositiveButton(activity.getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						check(passwordText.getText().toString());
					}
				}).setNegativeButton(activity.getString(R.string.Msg_Cancel), null).show();
	}

	/** True when password is the route's; opens the guarded screen. */
	public boolean check(String password) {
		if (RouteInfo.getPassword() == null || !RouteInfo.getPassword().equals(password)) {
			ErrorLogger.logInfo("PasswordDialog refused", PasswordDialog.class.getSimpleName(), 2, "NAV");
			Toast.makeText(activity, activity.getString(R.string.Msg_InvalidPassword), Toast.LENGTH_LONG).show();
			return false;
		}
		if (mode == MODE_ADVANCED_SETTINGS) {
			Intent intent = new Intent(activity, ConfigAdvancedSettingsV1.class);
			intent.putExtra("CallingActivity", callingActivity);
			activity.startActivity(intent);
			activity.finish();
		}
		return true;
	}
}
