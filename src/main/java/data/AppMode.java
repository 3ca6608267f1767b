package data;

import app.data.RouteSession;


/**
 * The running route session seen as the app mode: the RouteSession values (group "RouteSession" of
 * RtAppSettings), read by the getter's name without get (getRouteKey reads RouteKey).
 */
public class AppMode {

    /** The session mode (Mode). */
    public static int current() {
        return RouteSession.store.getInt("Mode");
    }

    public static int getAppMode() {
        return RouteSession.store.getInt("AppMode");
    }

    public static int getAppType() {
        return RouteSession.store.getInt("AppType");
    }

    public static String getCurrentDateTime() {
        return RouteSession.store.getString("CurrentDateTime");
    }

    public static int getDayIndex() {
        return RouteSession.store.getInt("DayIndex");
    }

    public static String getLocationId() {
        return RouteSession.store.getString("LocationId");
    }

    public static byte getMode() {
        return RouteSession.store.getByte("Mode");
    }

    public static int getRouteDay() {
        return RouteSession.store.getInt("RouteDay");
    }

    public static String getRouteKey() {
        return RouteSession.store.getString("RouteKey");
    }
}
