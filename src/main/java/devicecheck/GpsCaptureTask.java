package devicecheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * One GPS fix for the device check: listens to the GPS provider until the first fix, which becomes
 * the application's last known position (latitude/longitude), then stops.
 */
public class GpsCaptureTask implements LocationListener {

	public Activity activity;
	public LocationManager locationManager;

	public GpsCaptureTask(Activity activity) {
		this.activity = activity;
	}

	@SuppressLint("MissingPermission")
	public void start() {
		try {
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		} catch (Exception e) {
			ErrorLogger.logError("GpsCaptureTask start", e, GpsCaptureTask.class.getSimpleName());
		}
	}

	public void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location fix) {
		XnappPreSalesMain app = (XnappPreSalesMain) activity.getApplicationContext();
		app.latitude = fix.getLatitude();
		app.longitude = fix.getLongitude();
		stop();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
