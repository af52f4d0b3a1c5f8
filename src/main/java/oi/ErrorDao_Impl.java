package oi;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.errorreporting.db.model.ErrorEntity;

import io.reactivex.Single;

/**
 * What Room's annotation processor would generate for ErrorDao: the insert runs in a transaction
 * when the Single is subscribed.
 */
public final class ErrorDao_Impl extends ErrorDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ErrorEntity> insertionAdapter;

    public ErrorDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ErrorEntity>(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) inserts an id of 0 as NULL so the table assigns the id. OR ABORT
                // fails the insert on a constraint clash.
                return "INSERT OR ABORT INTO `error` (`id`,`time`,`published`,`userId`,`domain`,`url`,`referrer`,"
                        + "`errorMessage`,`stackTrace`,`additionalDetails`,`userAgent`) "
                        + "VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ErrorEntity value) {
                // Bind indexes start at 1 and follow the column list above.
                statement.bindLong(1, value.getId());
                // time is stored as epoch milliseconds, published as 1 or 0.
                statement.bindLong(2, value.getTime().getTime());
                statement.bindLong(3, value.getPublished() ? 1 : 0);
                bindText(statement, 4, value.getUserId());
                bindText(statement, 5, value.getDomain());
                bindText(statement, 6, value.getUrl());
                bindText(statement, 7, value.getReferrer());
                // errorMessage and userAgent must be non-null, because bindString rejects null.
                statement.bindString(8, value.getErrorMessage());
                bindText(statement, 9, value.getStackTrace());
                bindText(statement, 10, value.getAdditionalDetails());
                statement.bindString(11, value.getUserAgent());
            }
        };
    }

    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) statement.bindNull(index);
        else statement.bindString(index, value);
    }

    @Override
    public Single<Long> insert(final ErrorEntity error) {
        // Nothing runs until subscription, and each subscription inserts again. endTransaction in
        // finally rolls back a failed insert, and the Single then errors.
        return Single.fromCallable(() -> {
            database.beginTransaction();
            try {
                long id = insertionAdapter.insertAndReturnId(error);
                database.setTransactionSuccessful();
                return id;
            } finally {
                database.endTransaction();
            }
        });
    }
}
