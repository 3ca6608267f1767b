// Stands in for net.sqlcipher.SQLException (SQLCipher for Android): an error from the plain-SQLite replacement.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException() {
        super();
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
