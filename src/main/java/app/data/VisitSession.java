package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

/**
 * The customer visit in progress and its rows in table RtVisit (RouteKey, VisitKey, VisitID, CustomerID,
 * VisitSequence, VisitType, VisitStatus, StartTime, EndTime, Start/EndGeoCodeX (longitude) and Y (latitude),
 * TotalVisitTime in minutes). The static values (visit key, id, sequence, stored start / end points) are
 * the visit the screens work on; an instance builds a new visit (customer, fix, type) and inserts it.
 */
public class VisitSession {

    /** Values of the visit in progress (VisitKey, VisitId, VisitSequence, CustomerID, geo points ...). */
    public static final SettingsStore store = new SettingsStore(null);

    private final Context context;
    private int customerId = 0;
    private double longitude = 0;
    private double latitude = 0;
    private int visitType = 0;

    public VisitSession(Context context) {
        this.context = context;
        SettingsStore.setContext(context);
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setVisitType(int visitType) {
        this.visitType = visitType;
    }

    /** Makes the visit of an existing customer visit current (its key is set separately). */
    public void setVisitCustomerId(String customerId) {
        store.put("CustomerID", customerId);
    }

    public void setVisitCustomer(String customerId) {
        setVisitCustomerId(customerId);
    }

    /**
     * Inserts a new visit of the customer on the current route, started now at the fix given, with the
     * next free VisitKey / VisitID (as VisitKeyManager hands out) and the next sequence; it becomes the
     * visit in progress.
     */
    public void insertVisit() {
        Cursor cursor = null;
        try {
            DatabaseHelper db = SettingsStore.getDatabase(context);
            String routeKey = String.valueOf(RouteSession.getRouteKey());
            int key = 1, id = 1, sequence = 1;
            cursor = db.rawQuery("SELECT COALESCE(MAX(VisitKey), 0) + 1, COALESCE(MAX(VisitID), 0) + 1, COUNT(*) + 1 FROM RtVisit WHERE RouteKey = ?",
                    new String[]{routeKey});
            if (cursor != null && cursor.moveToFirst()) {
                key = cursor.getInt(0);
                id = cursor.getInt(1);
                sequence = cursor.getInt(2);
            }
            db.execSQL("INSERT INTO RtVisit (RouteKey, VisitKey, VisitID, CustomerID, VisitSequence, VisitType, VisitStatus, StartTime, StartGeoCodeX, StartGeoCodeY, EndGeoCodeX, EndGeoCodeY, TotalVisitTime) "
                            + "VALUES (?, ?, ?, ?, ?, ?, 2, datetime('now', 'localtime'), ?, ?, 0, 0, 0)",
                    new Object[]{RouteSession.getRouteKey(), key, id, customerId, sequence, visitType, longitude, latitude});
            store.clear();
            store.put("CustomerID", String.valueOf(customerId));
            store.put("VisitKey", String.valueOf(key));
            store.put("VisitId", String.valueOf(id));
            store.put("VisitSequence", String.valueOf(sequence));
            store.put("StartGeoCodeX", String.valueOf(longitude));
            store.put("StartGeoCodeY", String.valueOf(latitude));
        } catch (Exception e) {
            ErrorLogger.logError("insertVisit", e, VisitSession.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void save() {
        insertVisit();
    }

    /**
     * Key generation mode 1: records the visit key handed to this visit (RtVisitKey: RouteKey, VisitKey,
     * CustomerID, VisitSequence, VisitType, GeoCodeX, GeoCodeY, CreatedOn), for the back end.
     */
    public void insertVisitKey() {
        try {
            SettingsStore.getDatabase(context).execSQL("INSERT INTO RtVisitKey (RouteKey, VisitKey, CustomerID, VisitSequence, VisitType, GeoCodeX, GeoCodeY, CreatedOn) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'))",
                    new Object[]{RouteSession.getRouteKey(), getVisitKey(), customerId != 0 ? customerId : store.getInt("CustomerID"),
                            store.getInt("VisitSequence"), visitType, longitude, latitude});
        } catch (Exception e) {
            ErrorLogger.logError("insertVisitKey", e, VisitSession.class.getSimpleName());
        }
    }

    /** Visit audit mode 1: an attendance row for the visit (RtVisitAttendance) at the fix given. */
    public void saveAttendance() {
        try {
            SettingsStore.getDatabase(context).execSQL("INSERT INTO RtVisitAttendance (RouteKey, VisitKey, VisitID, CustomerID, GeoCodeX, GeoCodeY, AttendanceTime) "
                            + "VALUES (?, ?, ?, ?, ?, ?, datetime('now', 'localtime'))",
                    new Object[]{RouteSession.getRouteKey(), getVisitKey(), getVisitId(), customerId != 0 ? customerId : store.getInt("CustomerID"), longitude, latitude});
        } catch (Exception e) {
            ErrorLogger.logError("saveAttendance", e, VisitSession.class.getSimpleName());
        }
    }

    public static int getVisitKey() {
        return store.getInt("VisitKey");
    }

    public static int getVisitCode() {
        return getVisitKey();
    }

    public static int visitCode() {
        return getVisitKey();
    }

    public static int getVisitSessionId() {
        return getVisitKey();
    }

    public static int getVisitId() {
        return store.getInt("VisitId");
    }

    public static void setVisitKey(int visitKey) {
        store.put("VisitKey", String.valueOf(visitKey));
    }

    public static void setVisitKeyCode(int visitKey) {
        setVisitKey(visitKey);
    }

    public static void setVisitId(int visitId) {
        store.put("VisitId", String.valueOf(visitId));
    }

    public static void setVisitSequence(int sequence) {
        store.put("VisitSequence", String.valueOf(sequence));
    }

    public static void setTotalVisitTime(int minutes) {
        store.put("TotalVisitTime", String.valueOf(minutes));
    }

    public static double getStartGeoX() {
        return store.getDouble("StartGeoCodeX");
    }

    public static double getStartGeoY() {
        return store.getDouble("StartGeoCodeY");
    }

    public static double getEndGeoX() {
        return store.getDouble("EndGeoCodeX");
    }

    public static double getEndGeoY() {
        return store.getDouble("EndGeoCodeY");
    }

    public static void setStartGeoX(double value) {
        store.put("StartGeoCodeX", String.valueOf(value));
    }

    public static void setStartGeoY(double value) {
        store.put("StartGeoCodeY", String.valueOf(value));
    }

    public static void setEndGeoX(double value) {
        store.put("EndGeoCodeX", String.valueOf(value));
    }

    public static void setEndGeoY(double value) {
        store.put("EndGeoCodeY", String.valueOf(value));
    }

    public static void setStartGeoCodeX(double value) {
        setStartGeoX(value);
    }

    public static void setStartGeoCodeY(double value) {
        setStartGeoY(value);
    }

    public static void setEndGeoCodeX(double value) {
        setEndGeoX(value);
    }

    public static void setEndGeoCodeY(double value) {
        setEndGeoY(value);
    }

    public static void setStartLongitude(double value) {
        setStartGeoX(value);
    }

    public static void setStartLatitude(double value) {
        setStartGeoY(value);
    }

    public static void setEndLongitude(double value) {
        setEndGeoX(value);
    }

    public static void setEndLatitude(double value) {
        setEndGeoY(value);
    }

    /** The customer's visits on the current route (RtVisit rows, oldest first). */
    public static Cursor getVisitCursor(Context context, int customerId) {
        try {
            return SettingsStore.getDatabase(context).rawQuery("SELECT * FROM RtVisit WHERE RouteKey = ? AND CustomerID = ? ORDER BY VisitKey",
                    new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(customerId)});
        } catch (Exception e) {
            ErrorLogger.logError("getVisitCursor", e, VisitSession.class.getSimpleName());
            return null;
        }
    }

    public static Cursor getVisit(Context context, int customerId) {
        return getVisitCursor(context, customerId);
    }

    /** Number of visits of the customer on the current route. */
    public static int getVisitCount(Context context, int customerId) {
        Cursor cursor = null;
        try {
            cursor = SettingsStore.getDatabase(context).rawQuery("SELECT COUNT(*) FROM RtVisit WHERE RouteKey = ? AND CustomerID = ?",
                    new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(customerId)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            ErrorLogger.logError("getVisitCount", e, VisitSession.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /** Number of visits on the current route of the customer of the visit in progress. */
    public static int getVisitCount() {
        return SettingsStore.appContext == null ? 0 : getVisitCount(SettingsStore.appContext, store.getInt("CustomerID"));
    }

    private static void update(Context context, String set, Object[] values, int customerId) {
        try {
            Object[] args = new Object[values.length + 3];
            System.arraycopy(values, 0, args, 0, values.length);
            args[values.length] = RouteSession.getRouteKey();
            args[values.length + 1] = getVisitKey();
            args[values.length + 2] = customerId;
            SettingsStore.getDatabase(context).execSQL("UPDATE RtVisit SET " + set + " WHERE RouteKey = ? AND VisitKey = ? AND CustomerID = ?", args);
        } catch (Exception e) {
            ErrorLogger.logError("update", e, VisitSession.class.getSimpleName());
        }
    }

    /** Stores the fix as the start point of the visit in progress. */
    public static void saveStartGeo(Context context, double longitude, double latitude, int customerId) {
        update(context, "StartGeoCodeX = ?, StartGeoCodeY = ?", new Object[]{longitude, latitude}, customerId);
        setStartGeoX(longitude);
        setStartGeoY(latitude);
    }

    /** Stores the fix as the end point of the visit in progress. */
    public static void saveEndGeo(Context context, double longitude, double latitude, int customerId) {
        update(context, "EndGeoCodeX = ?, EndGeoCodeY = ?", new Object[]{longitude, latitude}, customerId);
        setEndGeoX(longitude);
        setEndGeoY(latitude);
    }

    /** Moves the start point of the resumed visit to the fix. */
    public static void updateVisitLocation(Context context, double longitude, double latitude, int customerId) {
        saveStartGeo(context, longitude, latitude, customerId);
    }

    /** Stores the visit state and the route deviation flag on the resumed visit. */
    public static void saveVisitSession(Context context, int visitState, int routeFlag, int customerId) {
        update(context, "VisitStatus = ?, RouteDeviation = ?", new Object[]{visitState, routeFlag}, customerId);
    }

    /** Marks the visit's geo capture done, with whether the visit had sales (GeoCaptured, HasSales). */
    public static void updateGeoState(Context context, boolean hasSales) {
        update(context, "GeoCaptured = 1, HasSales = ?", new Object[]{hasSales ? 1 : 0}, store.getInt("CustomerID"));
    }

    /** Ends the visit in progress now, with whether it had sales. */
    public static void finishVisit(Context context, boolean hasSales) {
        update(context, "EndTime = datetime('now', 'localtime'), HasSales = ?", new Object[]{hasSales ? 1 : 0}, store.getInt("CustomerID"));
    }

    /** Closes the visit of the customer: status 3 on its visit and the end time when not yet set. */
    public static void closeVisit(Context context, String customerCode) {
        try {
            SettingsStore.getDatabase(context).execSQL("UPDATE RtVisit SET VisitStatus = 3, EndTime = COALESCE(EndTime, datetime('now', 'localtime')) "
                            + "WHERE RouteKey = ? AND VisitKey = ? AND CustomerID IN (SELECT CustomerID FROM RtCustomer WHERE CustomerCode = ?)",
                    new Object[]{RouteSession.getRouteKey(), getVisitKey(), customerCode});
        } catch (Exception e) {
            ErrorLogger.logError("closeVisit", e, VisitSession.class.getSimpleName());
        }
    }

    /** Adds the minutes spent to the TotalVisitTime of the customer's visit in progress. */
    public static void recordVisitTime(Context context, long minutes, String customerCode) {
        try {
            SettingsStore.getDatabase(context).execSQL("UPDATE RtVisit SET TotalVisitTime = COALESCE(TotalVisitTime, 0) + ? "
                            + "WHERE RouteKey = ? AND VisitKey = ? AND CustomerID IN (SELECT CustomerID FROM RtCustomer WHERE CustomerCode = ?)",
                    new Object[]{minutes, RouteSession.getRouteKey(), getVisitKey(), customerCode});
        } catch (Exception e) {
            ErrorLogger.logError("recordVisitTime", e, VisitSession.class.getSimpleName());
        }
    }

    /** Minutes spent at the customer on the current route (sum of TotalVisitTime), 0 when not visited. */
    public static long getTimeTakenMinutes(Context context, int customerId) {
        Cursor cursor = null;
        try {
            cursor = SettingsStore.getDatabase(context).rawQuery("SELECT COALESCE(SUM(TotalVisitTime), 0) FROM RtVisit WHERE RouteKey = ? AND CustomerID = ?",
                    new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(customerId)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            ErrorLogger.logError("getTimeTakenMinutes", e, VisitSession.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /** Minutes of the customer's last visit on the current route, 0 when there is none. */
    public static long getLastVisitTime(Context context, int customerId) {
        Cursor cursor = null;
        try {
            cursor = SettingsStore.getDatabase(context).rawQuery("SELECT COALESCE(TotalVisitTime, 0) FROM RtVisit WHERE RouteKey = ? AND CustomerID = ? ORDER BY VisitKey DESC LIMIT 1",
                    new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(customerId)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            ErrorLogger.logError("getLastVisitTime", e, VisitSession.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }
}
