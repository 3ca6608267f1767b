package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import java.util.HashMap;

/**
 * Values of one SettingGroup of table RtAppSettings (SettingGroup, RouteId, SettingName, SettingValue).
 * Rows of RouteId -1 apply to every route; rows of the loaded route override them. Until loaded, values
 * are read on first use through the context last given to any store; missing values read as empty / 0.
 */
public class SettingsStore {

    static Context appContext;

    private final String group;
    private final java.util.TreeMap<String, String> values = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private boolean loaded = false;
    private int routeId = -1;
    private final java.util.Set<String> routeNames = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public SettingsStore(String group) {
        this.group = group;
    }

    public static void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The database helper the app opened last, else a new one. */
    static DatabaseHelper getDatabase(Context context) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        return db != null ? db : new DatabaseHelper(context);
    }

    public synchronized void load(Context context, int routeId) {
        setContext(context);
        this.routeId = routeId;
        HashMap<String, String> read = new HashMap<>();
        java.util.Set<String> readRoute = new java.util.HashSet<>();
        if (group == null) {
            return;
        }
        Cursor cursor = null;
        try {
            DatabaseHelper db = getDatabase(context);
            // none before the first download (no RtAppSettings yet)
            cursor = !DatabaseHelper.hasTable(db.getDatabase(), "RtAppSettings") ? null : db.rawQuery("SELECT SettingName, SettingValue, RouteId FROM RtAppSettings WHERE SettingGroup = ? AND (RouteId = -1 OR RouteId = ?) ORDER BY RouteId = -1 DESC",
                    new String[]{group, String.valueOf(routeId)});
            while (cursor != null && cursor.moveToNext()) {
                read.put(cursor.getString(0), cursor.getString(1));
                if (cursor.getInt(2) != -1) readRoute.add(cursor.getString(0));
            }
        } catch (Exception e) {
            ErrorLogger.logError("load " + group, e, SettingsStore.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        values.clear();
        values.putAll(read);
        routeNames.clear();
        routeNames.addAll(readRoute);
        loaded = true;
    }

    /**
     * For a store without group: takes the columns of the first row of the query as its values
     * (none when there is no row). Names are matched without regard to case.
     */
    public synchronized boolean loadRow(Context context, String sql, String[] args) {
        setContext(context);
        Cursor cursor = null;
        boolean found = false;
        try {
            cursor = getDatabase(context).rawQuery(sql, args);
            values.clear();
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
                }
                found = true;
            }
        } catch (Exception e) {
            ErrorLogger.logError("loadRow", e, SettingsStore.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        loaded = true;
        return found;
    }

    /** Writes the values back as the rows of this group for the loaded route (RouteId -1: general rows); for a route, only its own values. */
    public synchronized void save(Context context) {
        setContext(context);
        DatabaseHelper db = getDatabase(context);
        db.execSQL("DELETE FROM RtAppSettings WHERE SettingGroup = ? AND RouteId = ?", new Object[]{group, routeId});
        for (java.util.Map.Entry<String, String> e : values.entrySet()) {
            if (routeId != -1 && !routeNames.contains(e.getKey())) continue;
            db.execSQL("INSERT INTO RtAppSettings (SettingGroup, RouteId, SettingName, SettingValue) VALUES (?, ?, ?, ?)",
                    new Object[]{group, routeId, e.getKey(), e.getValue()});
        }
    }

    /** Number of values held. */
    public synchronized int size() {
        value("");
        return values.size();
    }

    public int getRouteId() {
        return routeId;
    }

    /** Changes a value in memory (the stored values are read first, so they are not lost). */
    public synchronized void put(String name, String value) {
        value("");
        values.put(name, value);
        routeNames.add(name);
    }

    public synchronized void clear() {
        values.clear();
        routeNames.clear();
        loaded = false;
    }

    private synchronized String value(String name) {
        if (!loaded && group != null && appContext != null) {
            load(appContext, routeId);
        }
        return values.get(name);
    }

    public String getString(String name) {
        String v = value(name);
        return v == null ? "" : v;
    }

    public int getInt(String name) {
        try {
            return Integer.parseInt(getString(name).trim());
        } catch (NumberFormatException e) {
            return (int) getDouble(name);
        }
    }

    public long getLong(String name) {
        try {
            return Long.parseLong(getString(name).trim());
        } catch (NumberFormatException e) {
            return (long) getDouble(name);
        }
    }

    public double getDouble(String name) {
        try {
            return Double.parseDouble(getString(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public float getFloat(String name) {
        return (float) getDouble(name);
    }

    public byte getByte(String name) {
        return (byte) getInt(name);
    }

    /** A comma separated list; empty when the value is empty. */
    public String[] getStringArray(String name) {
        String v = getString(name).trim();
        return v.isEmpty() ? new String[0] : v.split("\\s*,\\s*");
    }

    public double[] getDoubleArray(String name) {
        String[] parts = getStringArray(name);
        double[] out = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                out[i] = Double.parseDouble(parts[i]);
            } catch (NumberFormatException e) {
                out[i] = 0;
            }
        }
        return out;
    }

    /** "1" and "true" (any case) are true. */
    public boolean getBoolean(String name) {
        String v = getString(name).trim();
        return v.equals("1") || v.equalsIgnoreCase("true");
    }
}
