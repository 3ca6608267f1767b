/*
 * Runs queries against a separate SQLCipher database file under the Repair folder of the storage
 * path. The constructor loads the native libraries and builds the open helper, but database stays
 * null until openDatabase succeeds, so query methods need that call first. openDatabase tries the
 * configured key and then two fixed fallback keys, rekeying to the configured key when a fallback
 * works. decryptToFile opens the database and exports it into another file. executeDbLogQueries
 * closes the helper on every path, so the database must be opened again before further use.
 */
package app.data;

import android.content.Context;
import android.util.Log;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.ErrorLogger;

public class RepairDbAdapter {
    public RepairDbHelper helper;
    public SQLiteDatabase database;
    public Context context;

    /**
     * Its create and upgrade hooks only log, so it creates no tables and leaves an existing file's
     * schema unchanged.
     */
    public class RepairDbHelper extends SQLiteOpenHelper {

        public RepairDbHelper(Context context, String name,
                                    SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            try {

                ErrorLogger.logMessage("Creating new database","Repair");
                ErrorLogger.logMessage("DB created","Repair");

            } catch (Exception e) {
                ErrorLogger.logMessage("Exception in onCreate "+e.getMessage(),"Repair");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("GeoCodeDBAdapter", "Upgrading Version");
            try {

                ErrorLogger.logMessage("DB upgraded","Repair");
                ErrorLogger.logMessage("Upgrading to new version "+oldVersion+"->"+newVersion,"Repair");
            } catch (SQLException e) {
                ErrorLogger.logMessage("Exception in onUpgrade "+e.getMessage(),"Repair");
            }
        }

    }
    /** Constructor to initialize the db helper */
	public RepairDbAdapter(Context context) {
        // The native libraries must be loaded before the helper or any SQLiteDatabase call is
        // used.
        SQLiteDatabase.loadLibs(context);
		this.context = context;
		String filePath = AppConstants.storagePath + "/Repair/";
		String dbPath = filePath+"/XnappPresalesDB_Repair"+ ".s3db";

		helper = new RepairDbHelper(this.context, dbPath, null,1);

	}

    public void changePassPhrase(String newPassphrase)
	{
		try
		{
			// Single quotes are doubled so the passphrase stays inside the SQL literal
			String sql_Update= "PRAGMA rekey = '"+String.valueOf(newPassphrase).replace("'", "''")+"'";
			database.rawExecSQL(sql_Update);
		}
		catch (Exception ex)
		{
			ErrorLogger.logError("Exception in ChangePassPhrase ",ex, "XnappPreSalesDBAdapter");
		}

	}

    /**
     * The database field keeps its reference after the helper is closed.
     */
    public void close() {
        try{
            helper.close();
            ErrorLogger.logMessage("closed","RepairDBAdapter");

        }catch(Exception e){
            ErrorLogger.logError("close",e,"RepairDBAdapter");
        }

    }

	/**
	 * Attaches the file at oldDbPath under the alias plaintext, copies the open database's schema
	 * and data into it with sqlcipher_export, then detaches it. Quotes in the path are doubled to
	 * keep it inside the literal. A failure is logged and rethrown as a RuntimeException.
	 */
	public void decryptRepairDb(String oldDbPath) {
		try
		{
			String sql_Attach= String.format("ATTACH DATABASE '%s' as plaintext KEY '';", String.valueOf(oldDbPath).replace("'", "''"));
			database.rawExecSQL(sql_Attach);

			String sql_export= "SELECT sqlcipher_export('plaintext');";
			database.rawExecSQL(sql_export);

			String sql_Detach= "DETACH DATABASE plaintext;";
			database.rawExecSQL(sql_Detach);

		}
		catch (Exception ex)
		{
			ErrorLogger.logError("decryptRepairDB",ex, "XnappPreSalesDBAdapter");
			throw new RuntimeException(ex);
		}

	}

	/**
	 * Returns the absolute path of dbFilePath after the export, or an empty string if opening or
	 * exporting throws. Any existing file at that path is deleted first, so the export writes into
	 * a file that ATTACH creates.
	 */
	public String decryptToFile(String dbFilePath)
	{
		String fileToReturn = "";
		File file;
		try
		{

			file= new File(AppConstants.storagePath +"/UploadLogs/Repair/" );

			if (!file.isDirectory() && !file.exists())
				file.mkdirs();

			file = new File(dbFilePath);
			if(file.exists())
			{
				file.delete();
			}

			// The database is opened here, so callers need not call openDatabase first.
			openDatabase();
			decryptRepairDb(dbFilePath);
			fileToReturn = file.getAbsolutePath();
		}
		catch (Exception ex)
		{
			ErrorLogger.logError("decryptRepairDB",ex, "XnappPreSalesDBAdapter");
		}

		return fileToReturn;
	}

    // ################ Generic Methods START ##############

    public int executeDbLogQueries(String[] updateQueries) {

        // Runs all statements in one transaction and returns 1, or returns -1 at the first
        // SQLException. A failing statement ends the transaction without marking it successful, so
        // the earlier statements are rolled back. The finally block closes the helper on every
        // path, including the early returns.
        try{
            database.beginTransaction();
            for(String query: updateQueries){
                try{
                    database.execSQL(query);

                }catch(SQLException e){
                    database.endTransaction();
                    ErrorLogger.logEvent("executeDbLogQueries - " + e.toString(),
                            RepairDbAdapter.class.getSimpleName(), 5,
                            "REPAIR");

                    return -1;
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();

            ErrorLogger.logEvent("executeDbLogQueries",
                    RepairDbAdapter.class.getSimpleName(), 5,
                    "REPAIR");

        }catch(SQLException e){
            ErrorLogger.logEvent("executeDbLogQueries - " + e.toString(),
                    RepairDbAdapter.class.getSimpleName(), 5,
                    "REPAIR");
            return -1;
        }finally{
            helper.close();
        }

        return 1;
    }

    /**
     * Looks up stored SQL text in RtCoreSql by name. With LIKE, any % or _ in queryName acts as a
     * wildcard, and when several rows match, simpleQueryForString takes the first row. Returns an
     * empty string if every attempt fails.
     */
    public String getQuery(String queryName){
        String query = "";
        String sql;
        SQLiteStatement stmt;

        try {
            sql = "SELECT QuerySql FROM RtCoreSql WHERE QueryName LIKE ?";

            stmt = database.compileStatement(sql);
            try {
                stmt.bindString(1, String.valueOf(queryName));

                query = stmt.simpleQueryForString();
            } finally {
                // Closing in finally releases the statement even when the lookup throws, before a
                // retry compiles a new one.
                stmt.close();
            }

            ErrorLogger.logEvent("getQuery",
                    RepairDbAdapter.class.getSimpleName(), 5,
                    "REPAIR");

        } catch (Exception sqle) {
            ErrorLogger.logError("getQuery",sqle,"XnappPreSalesRepairDBAdapter");
            // Each SQLException in a retry counts as one attempt. Example: with a limit of 3, a
            // first failure followed by a successful retry returns the text after two runs, while
            // four failures in a row leave query empty.
            for(int retry = 0;retry<AppConfig.retryLimit;) {
                try {
                    sql = "SELECT QuerySql FROM RtCoreSql WHERE QueryName LIKE ?";

                    stmt = database.compileStatement(sql);
                    try {
                        stmt.bindString(1, String.valueOf(queryName));

                        query = stmt.simpleQueryForString();
                    } finally {
                        stmt.close();
                    }

                    ErrorLogger.logEvent("getQuery",
                            RepairDbAdapter.class.getSimpleName(), 5,
                            "REPAIR");
                    break;
                } catch (SQLException sqle1) {
                    ErrorLogger.logError("getQuery", sqle, "XnappPreSalesRepairDBAdapter");
                    retry=retry+1;
                    if(retry == AppConfig.retryLimit)
                    {
                        break;
                    }
                }
            }
        }

        return query;
    }

    /**
     * Returns a cursor the caller must close, or null when the first attempt and every retry fail.
     * Only a SQLiteException on the first attempt starts the retries.
     */
    public Cursor getRecordsWithRawQuery(String query, String[] selectionArgs) {
        Cursor mCur = null;

        try {

            mCur = database.rawQuery(query, selectionArgs);

        } catch (SQLiteException sqle) {
            ErrorLogger.logMessage("Exception in getRecordsWithRawQuery "+sqle.getMessage()+query,"RepairDBAdapter");
            for(int retry = 0;retry<AppConfig.retryLimit;) {
                try {

                    mCur = database.rawQuery(query, selectionArgs);
                    break;

                } catch (SQLException sqle1) {
                    ErrorLogger.logMessage("Exception in getRecordsWithRawQuery "+sqle.getMessage()+query,"RepairDBAdapter");
                    retry=retry+1;
                    if(retry == AppConfig.retryLimit)
                    {
                        break;
                    }
                }
            }
        }

        return mCur;
    }


    /**
     * Reads RouteKey from the first RtRouteControl row, and returns -1 when the table is empty or
     * every attempt fails.
     */
    public int getRouteKey() {
        Cursor cur = null;
        int routeKey = -1;
        String sqlQuery = "SELECT RouteKey FROM RtRouteControl";

        try {
            cur = database.rawQuery(sqlQuery, null);

            if (cur != null) {
                if(cur.moveToFirst())
                    routeKey = cur.getInt(cur.getColumnIndex("RouteKey"));

                cur.close();
            }

    } catch (Exception sqle) {
        ErrorLogger.logError("getRouteKey",sqle, RepairDbAdapter.class.getSimpleName());
        for(int retry = 0;retry<AppConfig.retryLimit;) {
            try {
                cur = database.rawQuery(sqlQuery, null);

                if (cur != null) {
                    if(cur.moveToFirst())
                        routeKey = cur.getInt(cur.getColumnIndex("RouteKey"));

                    cur.close();
                }
                break;
            } catch (SQLException sqle1) {
                ErrorLogger.logError("getRouteKey",sqle, RepairDbAdapter.class.getSimpleName());
                retry=retry+1;
                if(retry == AppConfig.retryLimit)
                {
                    break;
                }
            }
        }
    }

        return routeKey;
    }

	/**
	 * With a configured key, tries that key, then the default key, then the legacy key, and rekeys
	 * to the configured key after a fallback opens, so the next open can use it. With no
	 * configured key, tries only the two fallback keys and does not rekey. If all attempts fail,
	 * the error is logged and database keeps its previous value.
	 */
	public void openDatabase() {
		try {
			if (!AppConfig.appKey.isEmpty()) {
				try {
					database = helper.getWritableDatabase(AppConfig.appKey);
				} catch (SQLiteException sqle) {
					ErrorLogger.logMessage("Exception in DB Open with AppInstance Key "+sqle,"XnappPreSalesDBAdapter");
					try {
						database = helper.getWritableDatabase("DEFAULT_DB_KEY_PLACEHOLDER");
						changePassPhrase(AppConfig.appKey);

					} catch (SQLiteException sqle1) {
						ErrorLogger.logMessage("Exception in DB Open with Default Key "+sqle1,"XnappPreSalesDBAdapter");
						try {
							database = helper.getWritableDatabase("LEGACY_DB_KEY_PLACEHOLDER");
							changePassPhrase(AppConfig.appKey);
						} catch (SQLiteException sqle2) {
							ErrorLogger.logMessage("Exception in DB Open with Legacy Default Key "+sqle2,"XnappPreSalesDBAdapter");
							throw sqle2;
						}
					}
				}
			} else {
				try {
					database = helper.getWritableDatabase("DEFAULT_DB_KEY_PLACEHOLDER");
				} catch (SQLiteException sqle) {
					ErrorLogger.logMessage("Exception in DB Open with Default Key with empty App instance key "+sqle,"XnappPreSalesDBAdapter");
					try {
						database = helper.getWritableDatabase("LEGACY_DB_KEY_PLACEHOLDER");
					} catch (SQLiteException sqle1) {
						ErrorLogger.logMessage("Exception in DB Open with Legacy Default Key with empty App instance key "+sqle1,"XnappPreSalesDBAdapter");
						throw sqle1;
					}
				}
			}

			ErrorLogger.logMessage("DB opened","RepairDBAdapter");
		}
		catch(SQLiteException e){
			ErrorLogger.logMessage("Exception in DB open "+e.getMessage(),"RepairDBAdapter");
		}

	}
    // ################ Generic Methods END ##############

}
