package data;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import app.data.AppSettings;
import app.data.DatabaseHelper;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Checks the device's last fix (XnappPreSalesMain latitude/longitude) against a customer's stored
 * location (RtCustomer Latitude/Longitude).
 */
public class GeoValidator {

	public XnappPreSalesMain app;

	public GeoValidator(Context context) {
		app = (XnappPreSalesMain) context.getApplicationContext();
	}

	/**
	 * True when the customer has a location and the last fix lies within the geo tolerance
	 * (AppSettings GeoTolerance, metres) of it.
	 */
	public boolean isWithinRange(int customerId) {
		Cursor cursor = null;
		try {
			DatabaseHelper db = app.dbHelper != null ? app.dbHelper : DatabaseHelper.getInstance();
			cursor = db.rawQuery("SELECT Latitude, Longitude FROM RtCustomer WHERE CustomerID = ?", new String[]{String.valueOf(customerId)});
			if (cursor == null || !cursor.moveToFirst()) {
				return false;
			}
			double lat = cursor.getDouble(0);
			double lng = cursor.getDouble(1);
			if ((lat == 0 && lng == 0) || (app.latitude == 0 && app.longitude == 0)) {
				return false;
			}
			float[] distance = new float[3];
			Location.distanceBetween(app.latitude, app.longitude, lat, lng, distance);
			return distance[0] <= AppSettings.getGeoTolerance();
		} catch (Exception e) {
			ErrorLogger.logError("isWithinRange", e, GeoValidator.class.getSimpleName());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
