package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * The day's sync state (session control), kept in the one row of RtSessionControl: EodState (the
 * start/end-of-day state the sync screen and menus follow; 0 = blank database, 5 = day started),
 * InitialDownload and RouteStage (the route's stage that the van menu follows; the download brings the
 * route's, the load-out sets 2 or 3, the end of day 5). The setters change the state in memory; save() (or
 * sync()) writes it. The getters read the row once when nothing was read yet.
 */
public class DataSync {

	private static byte eodState = 0;
	private static byte initialDownload = 0;
	private static byte routeStage = 0;
	private static boolean loaded = false;
	// a route stage set and not saved yet, which reading the stored state keeps (the load-out sets it, then syncs)
	private static boolean stageChanged = false;

	public Context context;

	/** Reads the stored state. */
	public DataSync(Context context) {
		this.context = context;
		load(helper(context));
	}

	private static DatabaseHelper helper(Context context) {
		DatabaseHelper db = null;
		if (context != null && context.getApplicationContext() instanceof XnappPreSalesMain) {
			db = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
		}
		return db != null ? db : DatabaseHelper.getInstance();
	}

	private static void load(DatabaseHelper db) {
		if (db == null) {
			return;
		}
		Cursor cursor = null;
		try {
			// a blank database (before the first download) has no RtSessionControl: the state stays 0
			cursor = !DatabaseHelper.hasTable(db.getDatabase(), "RtSessionControl") ? null
					: db.rawQuery("SELECT EodState, InitialDownload, RouteStage FROM RtSessionControl LIMIT 1", null);
			if (cursor != null && cursor.moveToFirst()) {
				eodState = (byte) cursor.getInt(0);
				initialDownload = (byte) cursor.getInt(1);
				if (!stageChanged) {
					routeStage = (byte) cursor.getInt(2);
				}
			}
			loaded = true;
		} catch (Exception e) {
			ErrorLogger.logError("DataSync load", e, DataSync.class.getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static void ensureLoaded() {
		if (!loaded) {
			load(DatabaseHelper.getInstance());
		}
	}

	/** Writes the state into RtSessionControl. */
	public void save() {
		DatabaseHelper db = helper(context);
		try {
			// as the read: before the first download there is no RtSessionControl, the state stays in memory
			if (!DatabaseHelper.hasTable(db.getDatabase(), "RtSessionControl")) {
				return;
			}
			db.execSQL("DELETE FROM RtSessionControl");
			db.execSQL("INSERT INTO RtSessionControl (EodState, InitialDownload, RouteStage) VALUES (?, ?, ?)",
					new Object[]{(int) eodState, (int) initialDownload, (int) routeStage});
			loaded = true;
			stageChanged = false;
		} catch (Exception e) {
			ErrorLogger.logError("DataSync save", e, DataSync.class.getSimpleName());
		}
	}

	public void sync() {
		save();
	}

	public static byte getEodState() {
		ensureLoaded();
		return eodState;
	}

	public static void setEodState(byte state) {
		ensureLoaded();
		eodState = state;
	}

	public static byte getSyncState() {
		return getEodState();
	}

	public static void setSyncState(byte state) {
		setEodState(state);
	}

	public static byte getSyncStatus() {
		return getEodState();
	}

	public static byte getRouteStage() {
		ensureLoaded();
		return routeStage;
	}

	/** The route's stage (EndDayMenu: 5 after the end of day). */
	public static void setFlag(byte state) {
		ensureLoaded();
		routeStage = state;
		stageChanged = true;
	}

	/**
	 * The route's stage after a load-out (the van menu's stages 2 and 3); it leaves the day's state as it is.
	 */
	public static void setSyncType(byte type) {
		ensureLoaded();
		routeStage = type;
		stageChanged = true;
	}

	public static byte getInitialDownload() {
		ensureLoaded();
		return initialDownload;
	}

	public static void setInitialDownload(byte value) {
		ensureLoaded();
		initialDownload = value;
	}
}
