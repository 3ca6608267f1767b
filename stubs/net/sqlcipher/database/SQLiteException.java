// Stands in for net.sqlcipher.database.SQLiteException (SQLCipher for Android): errors of the plain-SQLite
// replacement, translated from android.database.sqlite.SQLiteException.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
