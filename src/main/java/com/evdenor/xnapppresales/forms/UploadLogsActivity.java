package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.util.LogUploader;

import com.evdenor.xnappsales.ulth.R;

/**
 * Sends the application's log files to the sync service (LogUploader: the logs of the last two
 * days, zipped) and shows the service's answer.
 */
public class UploadLogsActivity extends XnappBaseActivity {

	public TextView messageText;
	public String result = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Upload_Log));
		messageText = (TextView) findViewById(R.id.txt_ListMessage);
		messageText.setText(getString(R.string.Msg_UploadingLogs));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String reply = new LogUploader(UploadLogsActivity.this).uploadLogs(0, new boolean[]{false, true, false}, new int[]{2, 2, 2});
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(reply);
					}
				});
			}
		}).start();
	}

	public final void showResult(String reply) {
		result = reply == null ? "" : reply;
		// LogSender answers "-1" (no service) or "Error: ..." when the upload fails
		boolean failed = result.isEmpty() || result.equals("-1") || result.startsWith("Error");
		messageText.setText(failed ? getString(R.string.Msg_LogUploadFailed) : getString(R.string.Msg_LogUploaded) + "\n" + result);
	}
}
