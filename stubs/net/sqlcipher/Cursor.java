// Stands in for net.sqlcipher.Cursor (SQLCipher for Android), whose native library cannot load on the JVM.
// A cursor of the plain-SQLite replacement in net.sqlcipher.database.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
