package com.evdenor.xnapppresales.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.AppConstants;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

/**
 * App-wide receiver of the printer's result broadcast (INTENT_ACTION_PRINT_RESULT), registered by
 * MainMenu: tells the user how a print that finished in the background went. Status codes as in
 * PrintTransaction: 0 connection error, 1 print error, 2 printed, 3 unable to connect.
 */
public class PrintBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction() == null || !intent.getAction().equalsIgnoreCase("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT") || intent.getExtras() == null) {
				return;
			}
			int status = intent.getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS");
			int message;
			switch (status) {
				case 0:
					message = R.string.Msg_ConnectionError;
					break;
				case 1:
					message = R.string.Msg_PrintError;
					break;
				case 2:
					message = R.string.Msg_PrintCompleted;
					break;
				case 3:
					message = R.string.Msg_Unabletoconnect;
					break;
				default:
					return;
			}
			Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			ErrorLogger.logError("PrintBroadcastReciever onReceive", e, AppConstants.TAG);
		}
	}
}
