/*
 * Room data access for the tpd_usage table, whose rows hold an id, a timestamp, a user id and a
 * flattened map of segments. Three reusable statements built in the constructor handle inserting,
 * deleting by id and clearing the table. Reads use one-off queries and rebuild each row through
 * DateConverter and MapConverter. Each write runs in its own transaction. getUsages emits the
 * whole table, oldest first, and emits again whenever tpd_usage changes. insertUsageIfChanged
 * wraps the superclass's logic in one transaction, so its reads and writes commit or roll back
 * together.
 */
package thirdparty.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.thirdparty.db.ThirdPartyDataDao;
import com.welredor.android.thirdparty.db.model.ThirdPartyDataUsageEntity;

import converters.DateConverter;
import converters.MapConverter;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class ThirdPartyDataRoomDao extends ThirdPartyDataDao {
    public final RoomDatabase database;
    /**
     * Deletes a single row matched by the entity's id; the entity's other fields are ignored.
     */
    public final EntityDeletionOrUpdateAdapter<ThirdPartyDataUsageEntity> deletionAdapter;
    public final EntityInsertionAdapter<ThirdPartyDataUsageEntity> insertionAdapter;
    /**
     * Reusable statement that empties the table; each use must acquire it and then release it
     * back.
     */
    public final SharedSQLiteStatement deleteAllAdapter;

    public ThirdPartyDataRoomDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ThirdPartyDataUsageEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ThirdPartyDataUsageEntity value) {
                // Bind positions must line up with the four placeholders in createQuery. Because
                // the id passes through nullif(?, 0), an id of 0 is written as NULL rather than 0.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, DateConverter.dateToTimestamp(value.getTime()));
                if (value.getUserId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUserId());
                }

                // Segments are stored as one flattened string; when the converter returns null,
                // the column gets SQL NULL.
                String flattenedMap = MapConverter.toFlattenedMap(value.getTpdSegments());
                if (flattenedMap == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, flattenedMap);
                }
            }

            @Override
            public String createQuery() {
                // With INSERT OR ABORT, a constraint conflict fails this statement and leaves the
                // existing row in place instead of replacing it.
                return "INSERT OR ABORT INTO `tpd_usage` (`id`,`time`,`userId`,`tpdSegments`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ThirdPartyDataUsageEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ThirdPartyDataUsageEntity value) {
                statement.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `tpd_usage` WHERE `id` = ?";
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "\n        DELETE FROM tpd_usage\n    ";
                return _query;
            }
        };
    }

    @Override
    public int count() {
        // The query takes no arguments, hence the bind count of 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n        SELECT COUNT(*) from tpd_usage \n        ", 0);
        // Room throws here if called while a suspending transaction is active, which keeps this
        // blocking read out of one.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, (CancellationSignal) null);
        try {
            // COUNT(*) without grouping returns exactly one row, so the 0 default only matters if
            // the cursor is empty.
            int _result = 0;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            int countLong = _result;
            return countLong;
        } finally {
            // Closing the cursor and releasing the pooled query in finally returns both even when
            // reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(ThirdPartyDataUsageEntity model) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The new row id is returned. If insertion throws, setTransactionSuccessful is skipped
            // and endTransaction rolls the insert back.
            long _result = this.insertionAdapter.insertAndReturnId(model);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<ThirdPartyDataUsageEntity> getLatestUsage(String userId) {
        // Yields at most one row, the user's newest by time. An empty list means no usage is
        // recorded. A null userId binds NULL, and since userId = NULL is never true in SQL, that
        // case also returns an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n        SELECT * from tpd_usage \n        WHERE userId = ?\n        ORDER BY time DESC\n        LIMIT 1\n        ", 1);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, (CancellationSignal) null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfTpdSegments = CursorUtil.getColumnIndexOrThrow(_cursor, "tpdSegments");
            // The list is presized to the cursor's row count, which is 0 or 1 here because of
            // LIMIT 1.
            ArrayList arrayList = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                Date _tmpTime = DateConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
                String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                String _tmp = _cursor.getString(_cursorIndexOfTpdSegments);
                // The stored text is turned back into a map by the same converter that flattened
                // it on insert.
                Map<String, Object> _tmpTpdSegments = MapConverter.fromFlattenedMap(_tmp);
                arrayList.add(new ThirdPartyDataUsageEntity(_tmpId, _tmpTime, _tmpUserId, _tmpTpdSegments));
            }
            List arrayList2 = arrayList;
            return arrayList2;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAllUsages() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released after it ends, so
        // it goes back even if the delete throws.
        SupportSQLiteStatement _stmt = this.deleteAllAdapter.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllAdapter.release(_stmt);
        }
    }

    @Override
    public int deleteUsage(ThirdPartyDataUsageEntity model) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns how many rows matched the entity's id, 0 when none did.
            int _total = 0 + this.deletionAdapter.handle(model);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Flowable<List<ThirdPartyDataUsageEntity>> getUsages() {
        // The query is acquired once for the returned Flowable and reused on every re-run, not
        // released after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n        SELECT * from tpd_usage \n        ORDER BY time ASC\n        ", 0);
        // Listing tpd_usage tells Room which table changes should re-run the callable and emit a
        // fresh list.
        return RxRoom.createFlowable(this.database, true, new String[]{"tpd_usage"}, new Callable<List<ThirdPartyDataUsageEntity>>() {
            @Override
            public List<ThirdPartyDataUsageEntity> call() throws Exception {
                // Running the read inside a transaction makes every emitted list come from one
                // consistent view of the table.
                ThirdPartyDataRoomDao.this.database.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(ThirdPartyDataRoomDao.this.database, _statement, false, (CancellationSignal) null);
                    try {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                        int _cursorIndexOfTpdSegments = CursorUtil.getColumnIndexOrThrow(cursor, "tpdSegments");
                        ArrayList arrayList = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long _tmpId = cursor.getLong(_cursorIndexOfId);
                            Date _tmpTime = DateConverter.fromTimestamp(cursor.getLong(_cursorIndexOfTime));
                            String _tmpUserId = cursor.getString(_cursorIndexOfUserId);
                            String _tmp = cursor.getString(_cursorIndexOfTpdSegments);
                            Map<String, Object> _tmpTpdSegments = MapConverter.fromFlattenedMap(_tmp);
                            arrayList.add(new ThirdPartyDataUsageEntity(_tmpId, _tmpTime, _tmpUserId, _tmpTpdSegments));
                        }
                        List arrayList2 = arrayList;
                        // The transaction is marked successful only after the full list is built,
                        // so a failure while reading rolls back instead of committing.
                        ThirdPartyDataRoomDao.this.database.setTransactionSuccessful();
                        return arrayList2;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    ThirdPartyDataRoomDao.this.database.endTransaction();
                }
            }

            // The pooled query is released only when the callable is finalized, because the
            // Flowable may run it many times before then.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * usageLimit and the change check are handled by the superclass; this override only makes that
     * sequence atomic.
     */
    @Override
    public List<Long> insertUsageIfChanged(int usageLimit, ThirdPartyDataUsageEntity model) {
        this.database.beginTransaction();
        try {
            // If anything inside the superclass call throws, the commit is skipped and all writes
            // it made are rolled back together.
            List<Long> list = super.insertUsageIfChanged(usageLimit, model);
            this.database.setTransactionSuccessful();
            return list;
        } finally {
            this.database.endTransaction();
        }
    }
}
