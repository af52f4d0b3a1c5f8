// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement: hands on to Android's SQLiteStatement.
package net.sqlcipher.database;

public class SQLiteStatement {
    final android.database.sqlite.SQLiteStatement delegate;

    SQLiteStatement(android.database.sqlite.SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    /**
     * A null value binds SQL NULL here, where SQLCipher's bindString throws
     * IllegalArgumentException.
     */
    public void bindString(int index, String value) {
        if (value == null) delegate.bindNull(index); else delegate.bindString(index, value);
    }

    public void bindLong(int index, long value) { delegate.bindLong(index, value); }

    public void bindDouble(int index, double value) { delegate.bindDouble(index, value); }

    public void bindBlob(int index, byte[] value) {
        if (value == null) delegate.bindNull(index); else delegate.bindBlob(index, value);
    }

    public void bindNull(int index) { delegate.bindNull(index); }

    public void clearBindings() { delegate.clearBindings(); }

    public long executeInsert() { return delegate.executeInsert(); }

    public int executeUpdateDelete() { return delegate.executeUpdateDelete(); }

    public void execute() { delegate.execute(); }

    public long simpleQueryForLong() { return delegate.simpleQueryForLong(); }

    public String simpleQueryForString() { return delegate.simpleQueryForString(); }

    public void close() { delegate.close(); }
}
