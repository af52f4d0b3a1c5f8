/*
 * Defers reporting of a query: run() passes the statement's SQL and the binder's bindings to
 * b.onQuery on the database, reading both when it runs, not when the task is built.
 */
package app.database.work;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Reports a prepared query and its bound arguments to the query callback.
 */
public final class QueryTask implements Runnable {
    public final androidx.room.f_2 database;
    public final SupportSQLiteQuery statement;
    public final StatementBinder bindArgs;

    public QueryTask(androidx.room.f_2 database, SupportSQLiteQuery statement, StatementBinder bindArgs) {
        this.database = database;
        this.statement = statement;
        this.bindArgs = bindArgs;
    }

    @Override
    public final void run() {
        database.b.onQuery(statement.getSql(), bindArgs.bindings);
    }
}
