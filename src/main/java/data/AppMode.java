package data;

import app.data.RouteSession;


/**
 * The running route session seen as the app mode: the RouteSession values (group "RouteSession" of
 * RtAppSettings), read by the getter's name without get (getRouteKey reads RouteKey). The mode and app type
 * are the route type (RouteType: 4 pre-sales, otherwise van sales).
 */
public class AppMode {

    /** The session mode (the route type). */
    public static int current() {
        return RouteSession.getRouteType();
    }

    public static int getAppMode() {
        return RouteSession.getRouteType();
    }

    public static int getAppType() {
        return RouteSession.getRouteType();
    }

    public static String getCurrentDateTime() {
        return RouteSession.getCurrentDateTime();
    }

    public static String getLocationId() {
        return RouteSession.store.getString("LocationId");
    }

    public static byte getMode() {
        return (byte) RouteSession.getRouteType();
    }

    public static int getRouteDay() {
        return RouteSession.store.getInt("RouteDay");
    }

    public static String getRouteKey() {
        return RouteSession.store.getString("RouteKey");
    }
}
