package com.welredor.android.errorreporting.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import oi.ErrorDao;
import oi.ErrorDao_Impl;

/**
 * What Room's annotation processor would generate for ErrorDatabase: the schema of table error and
 * its DAO.
 */
public final class ErrorDatabase_Impl extends ErrorDatabase {
    /**
     * The hash is written into room_master_table and passed as both the current and the legacy
     * hash. RoomOpenHelper checks the stored value against it on every open, so a schema change
     * needs a new hash and a new version together.
     */
    private static final String IDENTITY_HASH = "5b1f0c7e9a3d4e2f8b6a1c0d9e8f7a6b";
    private volatile ErrorDao errorDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // The version must equal the @Database version, which is 1.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // The columns must match ErrorEntity and the queries in ErrorDao_Impl.
                db.execSQL("CREATE TABLE IF NOT EXISTS `error` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`time` INTEGER NOT NULL, `published` INTEGER NOT NULL, `userId` TEXT, `domain` TEXT, "
                        + "`url` TEXT, `referrer` TEXT, `errorMessage` TEXT NOT NULL, `stackTrace` TEXT, "
                        + "`additionalDetails` TEXT, `userAgent` TEXT NOT NULL)");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                // Storing the hash at creation lets later opens pass the identity check.
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `error`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The database is set before the tracker starts, so the tracker works on the open
                // connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Validation always passes, so this step never compares an existing table with the
                // entity.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH))
                .build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // error is the only table the tracker watches.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "error");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // DELETE keeps the table, and SQLite keeps its AUTOINCREMENT counter, so new ids keep
        // rising.
        db.execSQL("DELETE FROM `error`");
    }

    @Override
    public ErrorDao errorDao() {
        if (errorDao == null) {
            synchronized (this) {
                // Double-checked locking: only one DAO is built, and the volatile field makes it
                // visible to every thread.
                if (errorDao == null) errorDao = new ErrorDao_Impl(this);
            }
        }
        return errorDao;
    }
}
