// Stand-in for androidx.room.RxRoom of room-rxjava2, which no registry serves: createFlowable
// emits the query's result once when subscribed (the real one emits again after each change of
// the named tables).
package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Flowable;

public final class RxRoom {
    private RxRoom() {
    }

    public static <T> Flowable<T> createFlowable(RoomDatabase database, boolean inTransaction, String[] tableNames,
                                                 Callable<T> callable) {
        // Runs on the subscriber's thread; Room's uses the database's query executor.
        return Flowable.fromCallable(callable);
    }
}
