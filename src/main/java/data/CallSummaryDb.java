package data;

import android.content.Context;

import app.data.DatabaseHelper;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * The day's call summary (table Call_Summary), emptied when the day is closed.
 */
public class CallSummaryDb {

	public Context context;

	public CallSummaryDb(Context context) {
		this.context = context;
	}

	public void clearCallSummary() {
		try {
			DatabaseHelper db = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
			db.execSQL("DELETE FROM Call_Summary");
		} catch (Exception e) {
			ErrorLogger.logError("clearCallSummary", e, CallSummaryDb.class.getSimpleName());
		}
	}
}
