package util;

import android.content.Context;

import net.sqlcipher.Cursor;

import app.data.RepairDbAdapter;
import app.util.ErrorLogger;

/**
 * Repair of the database copy in Repair/ (RepairDbAdapter): getStatus() checks the copy's integrity
 * and, when it is sound and the copy holds repair statements (template clsRepairDb_Queries,
 * statements separated by ";"), replays them. 1 means the copy is repaired, -1 that it failed.
 */
public class DbRepair {

	public Context context;

	public DbRepair(Context context) {
		this.context = context;
	}

	public int getStatus() {
		RepairDbAdapter adapter = null;
		try {
			adapter = new RepairDbAdapter(context);
			adapter.openDatabase();
			Cursor cursor = adapter.getRecordsWithRawQuery("PRAGMA integrity_check", null);
			String result = "";
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = cursor.getString(0);
				}
				cursor.close();
			}
			if (!"ok".equalsIgnoreCase(result)) {
				ErrorLogger.logInfo("Repair integrity check: " + result, DbRepair.class.getSimpleName(), 2, "REPAIR");
				return -1;
			}
			String queries = adapter.getQuery("clsRepairDb_Queries");
			if (queries != null && queries.trim().length() > 0) {
				return adapter.executeDbLogQueries(queries.split(";\\s*"));
			}
			return 1;
		} catch (Exception e) {
			ErrorLogger.logError("getStatus", e, DbRepair.class.getSimpleName());
			return -1;
		} finally {
			if (adapter != null) {
				adapter.close();
			}
		}
	}
}
