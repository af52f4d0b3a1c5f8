// Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils: the called members, handed on to
// android.database.DatabaseUtils over the wrapped Android SQLite database.
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {
    public static long queryNumEntries(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db.delegate, table);
    }

    public static long queryNumEntries(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        return android.database.DatabaseUtils.queryNumEntries(db.delegate, table, selection, selectionArgs);
    }

    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return android.database.DatabaseUtils.longForQuery(db.delegate, query, selectionArgs);
    }
}
