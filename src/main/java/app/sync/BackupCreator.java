package app.sync;

import android.content.Context;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

/**
 * Database backups taken after a successful upload: the copy in Repair/ (XnappPresalesDB_Repair_bk)
 * that the advanced settings' repair starts from, and for a mid-day upload also a time-stamped
 * copy in Backup/.
 */
public class BackupCreator {

	public static final String REPAIR_BACKUP_NAME = "XnappPresalesDB_Repair_bk.s3db";

	public Context context;

	public BackupCreator(Context context) {
		this.context = context;
	}

	public boolean createBackup() {
		boolean copied = AppUtils.copyDatabase(context, AppConstants.baseDir + "/Repair/", AppConstants.databaseFileName, REPAIR_BACKUP_NAME);
		ErrorLogger.logInfo("Repair backup created: " + copied, BackupCreator.class.getSimpleName());
		return copied;
	}

	public boolean createMidDayBackup() {
		boolean copied = AppUtils.copyDatabase(context, AppConstants.baseDir + "/Backup/", AppConstants.databaseFileName,
				"XnappPresalesDB_MidDay_" + AppUtils.formatNow("ddMMyyyyHHmmss") + ".s3db");
		return createBackup() && copied;
	}
}
