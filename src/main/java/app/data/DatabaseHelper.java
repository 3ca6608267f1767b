package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppConstants;
import app.util.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The app's database (XnappPresalesDB.s3db at AppConstants.dbPath). Named SQL templates live in table
 * RtCoreSql(QueryName, QuerySql); their ?Name placeholders are filled from the caller's map, whose keys
 * are regular expressions such as "\\?RouteKey", replaced in the map's order.
 */
public class DatabaseHelper {

    public static final String TEMPLATE_SQL = "SELECT QuerySql FROM RtCoreSql WHERE QueryName LIKE ?";

    /** The helper opened last, for code that has no application object at hand. */
    private static DatabaseHelper current;

    public Context context;

    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        this.context = context;
        current = this;
    }

    public static DatabaseHelper getInstance() {
        return current;
    }

    /** Opens AppConstants.dbPath, creating the file when it does not exist yet. */
    public synchronized void open() {
        if (database == null || !database.isOpen()) {
            String path = AppConstants.dbPath;
            if (path == null) {
                path = context.getFilesDir().getAbsolutePath() + "/XnappPresalesDB.s3db";
            }
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
            // the document counters are those of the database now open
            SequenceCounter.reset();
        }
        current = this;
    }

    public SQLiteDatabase getDatabase() {
        open();
        return database;
    }

    public void openConnection() {
        open();
    }

    public void initialize() {
        open();
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    public void closeConnection() {
        close();
    }

    public void release() {
        close();
    }

    /** True when db holds the table: the downloaded tables are there from the first download on. */
    public static boolean hasTable(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[]{table}) > 0;
    }

    // ---- named templates

    /**
     * The stored template named queryName, or "" when there is none. A queryName holding a space is
     * taken as the SQL itself.
     */
    public String getQuery(String queryName) {
        if (queryName == null) {
            return "";
        }
        if (queryName.trim().contains(" ")) {
            return queryName;
        }
        Cursor cursor = null;
        try {
            if (!hasTable(getDatabase(), "RtCoreSql")) {
                return "";                                  // none before the first download
            }
            cursor = getDatabase().rawQuery(TEMPLATE_SQL, new String[]{queryName});
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            ErrorLogger.logError("getQuery " + queryName, e, DatabaseHelper.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * The template named queryName with each key of params (a regular expression such as "\\?ItemNumber")
     * replaced by its value, in the map's order; "" when there is no template.
     */
    public String getQuery(String queryName, Map<String, String> params) {
        return fill(getQuery(queryName), params);
    }

    public static String fill(String sql, Map<String, String> params) {
        if (sql == null || sql.length() == 0 || params == null) {
            return sql == null ? "" : sql;
        }
        for (Map.Entry<String, String> pair : params.entrySet()) {
            sql = sql.replaceAll(pair.getKey(), String.valueOf(pair.getValue()));
        }
        return sql;
    }

    /** The named template filled from params and the session's ?RouteKey, ?VisitKey and ?CustomerID. */
    public String getSessionQuery(String queryName, java.util.LinkedHashMap<String, String> params) {
        params.putIfAbsent("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
        params.putIfAbsent("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
        params.putIfAbsent("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
        return getQuery(queryName, params);
    }

    /** The rows of getSessionQuery, or null when there is no template or it fails. */
    public Cursor getSessionRows(String queryName, java.util.LinkedHashMap<String, String> params) {
        try {
            String sql = getSessionQuery(queryName, params);
            return sql.equals("") ? null : rawQuery(sql, null);
        } catch (Exception e) {
            ErrorLogger.logError(queryName, e, DatabaseHelper.class.getSimpleName());
            return null;
        }
    }

    /** The first column of the first row of getSessionQuery, 0 when there is none. */
    public double getSessionNumber(String queryName, java.util.LinkedHashMap<String, String> params) {
        Cursor cursor = getSessionRows(queryName, params);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public String getNamedQuery(String queryName) {
        return getQuery(queryName);
    }

    public String getNamedQuery(String queryName, Map<String, String> params) {
        return getQuery(queryName, params);
    }

    public String buildQuery(String queryName, Map<String, String> params) {
        return getQuery(queryName, params);
    }

    public String buildNamedQuery(String queryName, Map<String, String> params) {
        return getQuery(queryName, params);
    }

    public String getTemplate(String queryName, Map<String, String> params) {
        return getQuery(queryName, params);
    }

    public String getSqlText(String queryName) {
        return getQuery(queryName);
    }

    public String getSqlTextWithParams(String queryName, Map<String, String> params) {
        return getQuery(queryName, params);
    }

    public String getQueryFromXml(String queryName, Map<String, String> params) {
        return getQuery(queryName, params);
    }

    public String getQueryWithParameters(String queryName, Map<String, String> params) {
        return getQuery(queryName, params);
    }

    public String getProcedureQuery(String queryName, Map<String, String> params) {
        return getQuery(queryName, params);
    }

    // ---- queries

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    public Cursor query(String sql, String[] selectionArgs) {
        return rawQuery(sql, selectionArgs);
    }

    public Cursor runQuery(String sql, String[] selectionArgs) {
        return rawQuery(sql, selectionArgs);
    }

    public Cursor getCursor(String sql, String[] selectionArgs) {
        return rawQuery(sql, selectionArgs);
    }

    public Cursor executeQuery(String sql, String[] selectionArgs) {
        return rawQuery(sql, selectionArgs);
    }

    /** Promotions with a temporary price reduction, from template clsTPRInfo_GetTPRPromotions. */
    public Cursor getTprCursor() {
        String sql = getQuery("clsTPRInfo_GetTPRPromotions");
        return sql.equals("") ? null : rawQuery(sql, null);
    }

    // ---- single values (first column of the first row)

    public String getScalarString(String sql) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private double scalarNumber(String sql) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getDouble(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long getScalar(String sql) {
        return (long) scalarNumber(sql);
    }

    public long executeScalar(String sql) {
        return (long) scalarNumber(sql);
    }

    public String getScalarValue(String sql) {
        return getScalarString(sql);
    }

    public String getValue(String sql) {
        return getScalarString(sql);
    }

    public String queryScalar(String sql) {
        return getScalarString(sql);
    }

    public String getStringResult(String sql) {
        return getScalarString(sql);
    }

    public int getIntValue(String sql) {
        return (int) scalarNumber(sql);
    }

    public long getLongValue(String sql) {
        return (long) scalarNumber(sql);
    }

    public long getCount(String sql) {
        return (long) scalarNumber(sql);
    }

    public int queryCount(String sql) {
        return (int) scalarNumber(sql);
    }

    public double toNumber(String sql) {
        return scalarNumber(sql);
    }

    public double toDouble(String sql) {
        return scalarNumber(sql);
    }

    // ---- statements

    public void execute(String sql) {
        getDatabase().execSQL(sql);
    }

    public void executeSql(String sql) {
        execute(sql);
    }

    public void execSql(String sql) {
        execute(sql);
    }

    public void execSQL(String sql) {
        execute(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        getDatabase().execSQL(sql, bindArgs);
    }

    /**
     * Runs the template named queryName (or the SQL given in its place) filled from params. A template may hold
     * several statements separated by ';' (at a line end, or before the next DELETE, UPDATE, INSERT or REPLACE).
     */
    public void execute(String queryName, Map<String, String> params) {
        String sql = getQuery(queryName, params);
        for (String statement : sql.split("(?i);\\s*(?:\\n|(?=(?:DELETE|UPDATE|INSERT|REPLACE)\\b))")) {
            if (statement.trim().length() > 0) {
                execute(statement);
            }
        }
    }

    public void executeNamed(String queryName, Map<String, String> params) {
        execute(queryName, params);
    }

    public void executeNamedQuery(String queryName, Map<String, String> params) {
        execute(queryName, params);
    }

    public void executeByKey(String queryName, Map<String, String> params) {
        execute(queryName, params);
    }

    public void executeWithParams(String queryName, Map<String, String> params) {
        execute(queryName, params);
    }

    public void executeUpdate(String queryName, Map<String, String> params) {
        execute(queryName, params);
    }

    public void execQuery(String queryName, Map<String, String> params) {
        execute(queryName, params);
    }

    /** Deletes the rows of table matching whereClause (all rows when it is null or empty). */
    public int delete(String whereClause, String table) {
        return getDatabase().delete(table, whereClause == null || whereClause.length() == 0 ? null : whereClause, null);
    }

    // ---- transactions

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    /** A download import runs in one transaction: beginImport, endImport on success, endSession always. */
    public void beginImport() {
        beginTransaction();
    }

    public void endImport() {
        setTransactionSuccessful();
    }

    public void endSession() {
        if (database != null && database.inTransaction()) {
            endTransaction();
        }
    }

    // ---- plain copies of database files (the file is not encrypted here)

    /** Writes a plain copy of the app database to destPath and returns destPath, or "" on failure. */
    public String decryptDb(String destPath) {
        return decryptTo(destPath, AppConstants.dbPath != null ? AppConstants.dbPath
                : context.getFilesDir().getAbsolutePath() + "/XnappPresalesDB.s3db");
    }

    /** Writes a plain copy of the database file at srcPath to destPath and returns destPath, or "" on failure. */
    public String decryptTo(String destPath, String srcPath) {
        try {
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return destPath;
        } catch (Exception e) {
            ErrorLogger.logError("decryptTo", e, DatabaseHelper.class.getSimpleName());
            return "";
        }
    }
}
