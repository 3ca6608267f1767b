package gps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import app.data.CustomerInfo;
import data.FeatureFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Waits for the app-wide position to become non-zero. It polls once a second until a deadline. It
 * reports through the handler (0 = coordinates, 1 = timeout), or through a broadcast in broadcast
 * mode.
 */
public class GpsCaptureController {

	public LocationTracker tracker = null;
	public XnappPreSalesMain app;
	public Handler handler;
	public Context context;
	public ProgressDialog progressDialog;
	public Calendar endTime = null;
	public Timer timer;
	public boolean broadcastMode=false;
	public int customerId=0;
	public boolean endGps=false;
	public boolean isSales=false;
	
	
	public GpsCaptureController(Context context, Handler handler,boolean broadcastMode,int customerId) {
		this.context = context;
		this.handler = handler;
		app = (XnappPreSalesMain) context.getApplicationContext();
		this.broadcastMode=broadcastMode;
		this.customerId=customerId;
	}

	/**
	 * Leaves handler null. Every handler call in this class sits on a non-broadcast path.
	 */
	public GpsCaptureController(Context context, boolean broadcastMode,int customerId, boolean endGps, boolean isSales) {
		this.context = context;		
		app = (XnappPreSalesMain) context.getApplicationContext();
		this.broadcastMode=broadcastMode;
		this.customerId=customerId;
		this.endGps=endGps;
		this.isSales=isSales;
	}
	
	

	/**
	 * Each resource is null-checked, so this can run more than once. It is called from the timer
	 * thread and from the dialog's cancel listener.
	 */
	public final void releaseResources() {
		try {
			if (timer != null)
				timer.cancel();
			if (tracker != null)
				tracker.stopUpdates();
			if (progressDialog != null)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError("releaseResources",ex, GpsCaptureController.class.getSimpleName());
		}
	}

	public void startGps() {
		try {
			tracker = new LocationTracker(context,broadcastMode);
			// A cancelable dialog appears only for an interactive start capture. Broadcast mode
			// shows a message instead, and an end capture shows nothing.
			if (!endGps && !broadcastMode) {
				progressDialog = ProgressDialog.show(context,
						context.getResources().getString(R.string.TitleText_AppName),
						context.getString(R.string.LblText_AcquiringGps), true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog is reported as a timeout, the same as the
								// deadline passing.
								handler.sendEmptyMessage(1);// timeout
								releaseResources();
							}

						});
			} else {
				if (!endGps && broadcastMode) {
					AppUtils.showMessage(context, context.getString(R.string.LblText_AcquiringGps));
				}
			}

			scheduleTimer();
		} catch (Exception ex) {
			ErrorLogger.logError("startGPS",ex, GpsCaptureController.class.getSimpleName());
		}
	}

	public final void scheduleTimer() {

		endTime = Calendar.getInstance();
		// Mode 2 gets a 30 s deadline. Every other mode gets 5 minutes.
		if (FeatureFlags.getGpsCaptureMode() == 2) {
			endTime.add(Calendar.SECOND, 30);// wait max 30s for GPS coordinates
		} else {
			endTime.add(Calendar.MINUTE, 5);// wait max 5min for GPS coordinates
		}

		timer = new Timer();
		// The first check runs after 100 ms, so a 30 s deadline allows about 30 checks.
		timer.schedule(new CaptureTimerTask(), 100L, 1000L);// check every 1
															// second
	}

	public class CaptureTimerTask extends TimerTask {

		@Override
		public void run() {
			Calendar cal = Calendar.getInstance();
			try {
				// A zero in either coordinate counts as no fix yet.
				if (app.latitude == 0 || app.longitude == 0) {
					if (endTime != null && cal.after(endTime)) {
						if(!broadcastMode){
							handler.sendEmptyMessage(1);// timeout
						}
							releaseResources();
						} else {
							if (broadcastMode){
								// Polling stops early, with no broadcast, once the current
								// customer is no longer the one this capture was started for.
								if(CustomerInfo.getCurrentCustomerId()!=customerId){
									releaseResources();
								}
							}
						}
					} else {
						if (broadcastMode) { 
							// Only receivers holding the permission passed to sendBroadcast get
							// this intent.
							Intent intent=new Intent("com.evdenor.xnapppresales.INTENT_ACTION_GPS_CAPTURE");
							intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_END_GPS", endGps);
							intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMER_ID", customerId);
							intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_IS_SALES", isSales);
							context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION"); 
							releaseResources(); 
							}else{
								handler.sendEmptyMessage(0);// gps coordinates
								releaseResources();
							}

					}
				} catch (Exception ex) {
					ErrorLogger.logError("TimerTask1",ex, CaptureTimerTask.class.getSimpleName());
				}
			}
		}
	}
