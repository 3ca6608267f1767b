package gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import app.data.AppSettings;
import data.FeatureFlags;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.data.Uploader;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Stores every accepted fix in the app-wide position. Depending on AppConfig.captureMode, it may
 * also upload a CSV line.
 */
public class GpsLocationListener implements LocationListener {

	public Uploader uploader;
	public double distanceTravelled = 0;
	public double lastLatitude = 0;
	public double lastLongitude = 0;
	public Context context;

	public double latitude;
	public double longitude;
	public long lastSaveTime;
	public long lastRefTime = 0;
	public int count;

	public GpsLocationListener(Context context) {
		this.context = context;
		uploader = new Uploader(this.context);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null)
			return;
		try {
			if (location.hasAccuracy()){
				// Fixes reporting 100 m or worse are dropped before the app position is touched.
				// Fixes with no accuracy value pass.
				if (location.getAccuracy()>=100){
					return; // don't process points with larger than 100 meters accuracy
				}
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			XnappPreSalesMain app = ((XnappPreSalesMain) context.getApplicationContext());

			app.latitude = latitude;
			app.longitude = longitude;

			long currentTime = SystemClock.elapsedRealtime();
			long currentTimeMillis = System.currentTimeMillis();

			// lastSaveTime starts at 0, so the first fix yields seconds since the epoch and passes
			// any minimum interval.
			long diffInSeconds = (currentTimeMillis - lastSaveTime) / 1000;

			if (AppConfig.captureMode == 2) {
				float[] results = new float[3];// 0:distance.1:initialBearing.2:finalBearing
				// Both zero means no reference point yet. The first fix becomes the reference, so
				// its distance is 0.
				if (lastLatitude == 0 && lastLongitude == 0) {
					// first loop
					lastRefTime = System.currentTimeMillis();
					lastLatitude = app.latitude;
					lastLongitude = app.longitude;
				}

				Location.distanceBetween(lastLatitude, lastLongitude, app.latitude, app.longitude,
						results);
				// Each fix adds its full distance from the reference point, not from the previous
				// fix. Three fixes 40 m from the reference add up to 120 m.
				distanceTravelled = distanceTravelled + results[0];
				// Seconds since the reference point was last set, used for the idle-time save.
				long idleSeconds = (System.currentTimeMillis() - lastRefTime) / 1000;
				// save once the distance or the time since the last reference point is large enough
				if (diffInSeconds >= AppSettings.getMinSaveIntervalSeconds()
						&& (distanceTravelled >= AppSettings.getMinDistanceMeters()
								|| idleSeconds >= AppSettings.getMaxIdleSeconds())) {

					lastSaveTime = currentTimeMillis;
					String dateString = AppUtils.formatTimestamp("yyyyMMddHHmmss", currentTimeMillis,
							true);

					String bearingString = Float.toString(location.getBearing());
					// Speed is in m/s. Multiplying by 3.6 gives km/h, then it is floored: 5.5 m/s
					// gives 19.8, written as "19.0".
					double speedValue = location.getSpeed() * 3.6;
					double speed = Math.floor(speedValue);
					String speedString = Double.toString(speed);
					String countString = Integer.toString(count);
					String latString = AppUtils.formatCoordinate(app.latitude, 6);
					String longString = AppUtils.formatCoordinate(app.longitude, 6);

					// Fields are prefix, user, device, terminal, salesman, route, timestamp, then
					// longitude before latitude, speed, bearing and count.
					String gpsString = AppConfig.csvPrefix + "," + AppSettings.getUserCode() + ","
							+ AppSettings.getDeviceCode() + "," + FeatureFlags.getTerminalId() + ","
							+ SalesmanDao.getSalesmanId() + "," + RouteSession.getRouteCode()
							+ "," + dateString + "," + longString + "," + latString + ","
							+ speedString + "," + bearingString + "," + countString;
					// Resetting after a save makes the next distance and idle time count from this
					// point.
					distanceTravelled = 0;
					lastRefTime = System.currentTimeMillis();
					lastLatitude = app.latitude;
					lastLongitude = app.longitude;

					uploader.send(gpsString, AppSettings.getUploadUrl());

				}
			} else if (AppConfig.captureMode == 3) {

				float[] results = new float[3];// 0:distance.1:initialBearing.2:finalBearing
				if (lastLatitude == 0 && lastLongitude == 0) {
					// first loop
					lastRefTime = System.currentTimeMillis();
					lastLatitude = app.latitude;
					lastLongitude = app.longitude;
				}
				Location.distanceBetween(lastLatitude, lastLongitude, app.latitude, app.longitude,
						results);
				distanceTravelled = distanceTravelled + results[0];
				// Mode 3 saves on distance only, with no idle-time trigger.
				if (diffInSeconds >= AppSettings.getMinSaveIntervalSeconds()
						&& distanceTravelled >= AppSettings.getMinDistanceMeters()) {

					lastSaveTime = currentTimeMillis;
					String dateString = AppUtils.formatTimestamp("yyyyMMddHHmmss", currentTimeMillis,
							true);

					String bearingString = Float.toString(location.getBearing());
					double speedValue = location.getSpeed() * 3.6;
					double speed = Math.floor(speedValue);
					String speedString = Double.toString(speed);
					String countString = Integer.toString(count);
					String latString = AppUtils.formatCoordinate(app.latitude, 6);
					String longString = AppUtils.formatCoordinate(app.longitude, 6);

					String gpsString = AppConfig.csvPrefix + "," + AppSettings.getUserCode() + ","
							+ AppSettings.getDeviceCode() + "," + FeatureFlags.getTerminalId() + ","
							+ SalesmanDao.getSalesmanId() + "," + RouteSession.getRouteCode()
							+ "," + dateString + "," + longString + "," + latString + ","
							+ speedString + "," + bearingString + "," + countString;
					distanceTravelled = 0;
					lastRefTime = System.currentTimeMillis();
					lastLatitude = app.latitude;
					lastLongitude = app.longitude;

					uploader.send(gpsString, AppSettings.getUploadUrl());

				}
			} else if (AppConfig.captureMode == 1) {
				// Mode 1 ignores distance. It saves once the max interval has passed, or after
				// only the min interval when syncInProgress is set.
				if (diffInSeconds >= AppSettings.getMinSaveIntervalSeconds()
						&& (diffInSeconds > AppSettings.getMaxSaveIntervalSeconds() || app.syncInProgress)) {
					lastSaveTime = currentTimeMillis;
					// Clearing the flag limits a sync request to one early upload.
					app.syncInProgress = false;
					String latString = AppUtils.formatCoordinate(location.getLatitude(), 6);
					String longString = AppUtils.formatCoordinate(location.getLongitude(), 6);
					Time now = new Time();
					now.setToNow();

					String dateString = AppUtils.formatTimestamp("yyyyMMddHHmmss", currentTimeMillis,
							true);

					String bearingString = Float.toString(location.getBearing());
					double speedValue = location.getSpeed() * 3.6;
					double speed = Math.floor(speedValue);
					String speedString = Double.toString(speed);
					String countString = Integer.toString(count);

					String gpsString = AppConfig.csvPrefix + "," + AppSettings.getUserCode() + ","
							+ AppSettings.getDeviceCode() + "," + FeatureFlags.getTerminalId() + ","
							+ SalesmanDao.getSalesmanId() + "," + RouteSession.getRouteCode()
							+ "," + dateString + "," + longString + "," + latString + ","
							+ speedString + "," + bearingString + "," + countString;
					Log.i("gps", gpsString);
					uploader.send(gpsString, AppSettings.getUploadUrl());
				}

			}
		} catch (Exception ex) {
			ErrorLogger.logError("onLocationChanged",ex, GpsLocationListener.class.getSimpleName());
		}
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
