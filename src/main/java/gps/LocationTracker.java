package gps;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.Toast;

public class LocationTracker{
	public LocationListener listener;
	public LocationManager locationManager;
	/**
	 * GPS updates are always requested, and network updates are added in broadcast mode. Zero time
	 * and distance mean every update is delivered.
	 */
	public LocationTracker(Context context,boolean broadcastMode){
		
		try{
		listener=new GpsLocationListener(context);
		if (locationManager==null){
			  locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
			 
		if (broadcastMode) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		}			 
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		}catch(Exception ex){
			Toast.makeText(context,"GPS Services not available",Toast.LENGTH_LONG).show();
		}
	}
	
	public void stopUpdates(){
		if (locationManager!=null){
			if (listener!=null){
				locationManager.removeUpdates(listener); 		 
				// Once cleared, later stopUpdates calls do nothing.
				locationManager=null;
			}
		}
	}
	
		

}
