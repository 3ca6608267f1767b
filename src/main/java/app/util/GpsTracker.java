package app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Keeps the latest GPS fix. Both coordinates read 0.0 until the first fix arrives.
 */
public class GpsTracker {
	public Context context = null;
	public LocationManager locationManager;
	public double latitude;
	public double longitude;
	
	public GpsTracker(Context context) {
		try {
			this.context = context;
			if (locationManager == null) {
				locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
			}
			// Zero time and distance ask for every fix. A missing permission or missing looper
			// throws and ends in the toast.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		} catch (Exception e) {
			Toast.makeText(this.context, "GPS Services not available", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	public LocationListener locationListener = new LocationListener() {
		//Called when the listener is notified that the provider has changed its status.
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		//Called when the provider is disabled by the user
		public void onProviderDisabled(String provider) {
			Toast.makeText(context, "GPS is turned off", Toast.LENGTH_SHORT).show();
		}
		
		//Called when the provider is enabled by the user.
		public void onProviderEnabled(String provider) {
        	// Registering the same listener again replaces its earlier request rather than adding
        	// a second one.
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
		
		//Called when the location has changed.
		public void onLocationChanged(Location location) {
			updateCoordinates(location);
		}
	};
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public final void updateCoordinates(Location location) {
		if (location == null) {
			return;
		}
		try {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		} catch (Exception e) {
			
		}
	}
	
	public void stopTracking() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
			// Cleared so a second call does nothing. This instance cannot restart tracking
			// afterwards.
			locationManager = null;
		}
	}
	
	
} /* End of GpsTracker class */
