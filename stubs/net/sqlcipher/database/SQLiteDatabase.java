// Stands in for net.sqlcipher.database.SQLiteDatabase (SQLCipher for Android), whose native library cannot
// load on the JVM: the same calls over Android's own android.database.sqlite.SQLiteDatabase (which
// Robolectric runs). Databases are not encrypted; passphrases are taken and not used.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    /** Cursor factory type of the helper constructors; the replacement takes it and does not use it. */
    public interface CursorFactory {
    }

    private static final Pattern EXPORT = Pattern.compile("(?i)^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*$");
    private static final Pattern KEY_CLAUSE = Pattern.compile("(?i)\\s+KEY\\s+'(?:[^']|'')*'");

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; plain SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    private static class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new CipherCursor(db.rawQuery(sql, selectionArgs));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /**
     * Runs SQLCipher-specific statements the plain way: PRAGMA key/rekey do nothing, the KEY clause of
     * ATTACH is dropped, and sqlcipher_export('db') copies every table of main into the attached db.
     */
    public void rawExecSQL(String sql) {
        try {
            String trimmed = sql.trim();
            if (trimmed.matches("(?is)^PRAGMA\\s+(re)?key\\s*=.*")) {
                return;
            }
            Matcher export = EXPORT.matcher(trimmed);
            if (export.matches()) {
                exportTo(export.group(1));
                return;
            }
            db.execSQL(KEY_CLAUSE.matcher(trimmed).replaceAll(""));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    private void exportTo(String schema) {
        List<String[]> tables = new ArrayList<>();
        android.database.Cursor c = db.rawQuery("SELECT name, sql FROM main.sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        try {
            while (c.moveToNext()) {
                tables.add(new String[]{c.getString(0), c.getString(1)});
            }
        } finally {
            c.close();
        }
        for (String[] t : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + schema + ".\"" + t[0] + "\"");
            db.execSQL(t[1].replaceFirst("(?i)CREATE\\s+TABLE\\s+(\"?)", "CREATE TABLE " + schema + ".$1"));
            db.execSQL("INSERT INTO " + schema + ".\"" + t[0] + "\" SELECT * FROM main.\"" + t[0] + "\"");
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
