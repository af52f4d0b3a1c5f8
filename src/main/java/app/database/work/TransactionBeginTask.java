package app.database.work;

import java.util.Collections;

/**
 * Reports the start of a transaction to the query callback; mode 0 is exclusive, any other mode deferred.
 */
public final class TransactionBeginTask implements Runnable {
    /**
     * 0 selects an exclusive begin; every other value selects a deferred one.
     */
    public final int mode;
    public final androidx.room.f_2 database;

    public TransactionBeginTask(androidx.room.f_2 db, int m) {
        this.mode = m;
        this.database = db;
    }

    @Override
    public final void run() {
        // Only the statement text is reported, with no bind arguments.
        if (mode == 0) {
            database.b.onQuery("BEGIN EXCLUSIVE TRANSACTION", Collections.emptyList());
        } else {
            database.b.onQuery("BEGIN DEFERRED TRANSACTION", Collections.emptyList());
        }
    }
}
