// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (the served SQLCipher needs native
// libraries that don't load on the JVM): the called members, handed on to Android's own SQLite.
// The passphrase is taken by the open calls but the file is not encrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import java.util.List;

public class SQLiteDatabase {
    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;

    /**
     * No method is declared here, while SQLCipher's CursorFactory declares newCursor, so a factory
     * passed to this stub never builds a cursor.
     */
    public interface CursorFactory {
    }

    /**
     * This public field exists only in this stub, and this stub's DatabaseUtils and
     * SQLiteOpenHelper reach the Android database through it.
     */
    public final android.database.sqlite.SQLiteDatabase delegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    /** SQLCipher loads its native libraries here; Android's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public boolean isOpen() { return delegate.isOpen(); }

    public void close() { delegate.close(); }

    public void beginTransaction() { delegate.beginTransaction(); }

    public void endTransaction() { delegate.endTransaction(); }

    public void setTransactionSuccessful() { delegate.setTransactionSuccessful(); }

    public boolean inTransaction() { return delegate.inTransaction(); }

    public void execSQL(String sql) { delegate.execSQL(sql); }

    public void execSQL(String sql, Object[] bindArgs) { delegate.execSQL(sql, bindArgs); }

    public Cursor rawQuery(String sql, String[] selectionArgs) { return delegate.rawQuery(sql, selectionArgs); }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return delegate.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return delegate.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return delegate.insertOrThrow(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return delegate.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return delegate.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return delegate.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return delegate.delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(delegate.compileStatement(sql));
    }

    public List<Pair<String, String>> getAttachedDbs() { return delegate.getAttachedDbs(); }

    public int getVersion() { return delegate.getVersion(); }

    public String getPath() { return delegate.getPath(); }
}
