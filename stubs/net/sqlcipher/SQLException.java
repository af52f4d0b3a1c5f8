// Stand-in for SQLCipher's net.sqlcipher.SQLException (the served SQLCipher needs native libraries
// that don't load on the JVM); the stand-in databases hand on to Android's own SQLite.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }
}
