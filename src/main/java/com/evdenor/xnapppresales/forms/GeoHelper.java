package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.Locale;

/**
 * Geocode look-ups of the customer information screens: a customer's stored position
 * (RtCustomer GeoCodeY / GeoCodeX), whether it is geocoded, and its distance from the last GPS
 * fix of the app.
 */
public class GeoHelper {

    public static XnappPreSalesMain app;

    public GeoHelper(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /** {latitude, longitude} of the customer; {0, 0} when unknown. */
    public static double[] getPosition(String customerCode) {
        double[] position = new double[2];
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT GeoCodeY, GeoCodeX FROM RtCustomer WHERE CustomerCode = ?", new String[]{customerCode});
            if (cursor != null && cursor.moveToFirst()) {
                position[0] = cursor.getDouble(0);
                position[1] = cursor.getDouble(1);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getPosition", ex, GeoHelper.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return position;
    }

    /** "latitude, longitude" of the customer. */
    public String getLocation(String customerCode) {
        double[] position = getPosition(customerCode);
        return position[0] + ", " + position[1];
    }

    /** -2 when the customer has no position, 1 when geocoded. */
    public static int getGeocodeStatus(String customerCode) {
        double[] position = getPosition(customerCode);
        return position[0] == 0 && position[1] == 0 ? -2 : 1;
    }

    /** Kilometres from the last GPS fix to the customer, as text; "0" without a fix or a position. */
    public static String getDistance(String customerCode) {
        double[] position = getPosition(customerCode);
        if (app == null || (app.latitude == 0 && app.longitude == 0) || (position[0] == 0 && position[1] == 0)) {
            return "0";
        }
        float[] results = new float[1];
        Location.distanceBetween(app.latitude, app.longitude, position[0], position[1], results);
        return String.format(Locale.ENGLISH, "%.2f", results[0] / 1000f);
    }
}
