/*
 * Keeps a cache of container classification rows in an encrypted SQLCipher database, opened with a
 * passphrase fetched once and then reused from a static field by later instances. Each public
 * operation opens the database itself (readable for lookups, writable for inserts and deletes),
 * runs its statements and closes the handle in a finally block, so callers never hold an open
 * handle between calls. Exceptions inside each operation are caught and turned into a default
 * result: zero, null, false, or the tile list as filtered so far. The table is created on first
 * use and dropped and rebuilt when the schema version rises.
 */
package actionstore;

import android.content.Context;
import android.database.Cursor;

import com.norrilor.serendipity.internal.storage.model.ContainerClassification;

import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import security.KeyProvider;

/**
 * Store and retrieve container classification data.
 */
public class ClassificationDatabase extends SQLiteOpenHelper {
    /**
     * Raising this value makes onUpgrade run, which drops the table, so every cached row is lost
     * on that upgrade.
     */
    private static final int DB_VERSION = 2;

    private static final String CLASSIFICATION_TABLE = "cv_classification_table";
    private static final String DATABASE_NAME = "cv_classification.db";

    private static final String ID = "_id";
    private static final String CLASSIFICATION_ID = "classification_id";
    private static final String POSTCODE = "postcode";
    private static final String ACORN_CODE = "acorn_code";
    private static final String ONS_CODE = "ons_code";
    private static final String EXPERIAN_CODE = "experian_code";
    private static final String TILE_ID = "tile_id";
    private static final String NUTS_1 = "nuts_1";
    private static final String NUTS_2 = "nuts_2";
    private static final String NUTS_3 = "nuts_3";
    private static final String LAU_1 = "lau_1";
    private static final String LAU_2 = "lau_2";
    private static final String LAST_USED = "last_used";

    /**
     * Shared by all instances in the process; once the first constructor stores the passphrase
     * here, later constructors reuse it instead of asking KeyProvider again.
     */
    public static String cachedKey;

    /**
     * Query projection whose order the readers rely on: findClassification and filterTileIds read
     * cursor columns by position, so index 6 is tile_id and index 12 is last_used, and reordering
     * this array shifts those reads.
     */
    public static final String[] COLUMNS = {
            ID,
            CLASSIFICATION_ID,
            POSTCODE,
            ACORN_CODE,
            ONS_CODE,
            EXPERIAN_CODE,
            TILE_ID,
            NUTS_1,
            NUTS_2,
            NUTS_3,
            LAU_1,
            LAU_2,
            LAST_USED
    };

    /**
     * Null until openReadable or openWritable runs; each of them replaces it, and close() closes
     * whatever handle it holds.
     */
    public SQLiteDatabase database;

    public final String tag = ClassificationDatabase.class.getSimpleName();

    public final String passphrase;

    public ClassificationDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);

        // Only an instance created while no key is cached fetches credentials, and the first
        // element of the returned pair becomes the SQLCipher passphrase.
        if (cachedKey == null) {
            passphrase = (String) KeyProvider.getCredentials(context).first;
            cachedKey = passphrase;
        } else {
            passphrase = cachedKey;
        }

        // Resolves the database location; the result is not used.
        context.getDatabasePath(DATABASE_NAME).getPath();
    }

    /**
     * Inserts every row in one transaction and returns the table's total row count afterwards, not
     * the number inserted: 5 stored rows plus a list of 3 gives 8. Returns 0 if the database is
     * not open or something throws before the commit is marked, in which case endTransaction rolls
     * the whole batch back.
     */
    public long insertAll(final List<ContainerClassification> containerClassifications) {
        long result = 0L;

        try {
            openWritable();

            if (database.isOpen()) {
                database.beginTransaction();
                // One compiled statement is reused for all rows; its twelve placeholders cover
                // every column except the autoincrement _id.
                final SQLiteStatement statement = database.compileStatement(
                        "insert into " + CLASSIFICATION_TABLE + " (" +
                                CLASSIFICATION_ID + ", " +
                                POSTCODE + ", " +
                                ACORN_CODE + ", " +
                                ONS_CODE + ", " +
                                EXPERIAN_CODE + ", " +
                                TILE_ID + ", " +
                                NUTS_1 + ", " +
                                NUTS_2 + ", " +
                                NUTS_3 + ", " +
                                LAU_1 + ", " +
                                LAU_2 + ", " +
                                LAST_USED +
                        ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                for (final ContainerClassification row : containerClassifications) {
                    statement.bindString(1, row.getClassificationId());
                    statement.bindString(2, row.getPostcode());
                    statement.bindLong(3, row.getAcornCode());
                    statement.bindString(4, row.getOnsCode());
                    statement.bindString(5, row.getExperianCode());
                    statement.bindString(6, row.getTileId());
                    statement.bindString(7, row.getNuts1());
                    statement.bindString(8, row.getNuts2());
                    statement.bindString(9, row.getNuts3());
                    statement.bindString(10, row.getLau1());
                    statement.bindString(11, row.getLau2());
                    statement.bindDouble(12, row.getLastUsed());

                    statement.executeInsert();
                    // Resets all twelve parameters so the statement starts empty for the next
                    // row's binds.
                    statement.clearBindings();
                }

                // Only marks the batch for commit; the commit itself happens when endTransaction
                // runs in the finally block.
                database.setTransactionSuccessful();
                result = DatabaseUtils.queryNumEntries(database, CLASSIFICATION_TABLE);
            }
        } catch (final IllegalStateException illegalStateException) {
        } catch (final SQLException sqlException) {
        } catch (final Exception exception) {
        } finally {
            // Ends the transaction and closes only when the handle is open; exceptions thrown here
            // are swallowed so they cannot replace the value being returned.
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (final Exception exception) {
            }
        }

        return result;
    }

    /**
     * Returns the first row whose classification id and postcode match as LIKE patterns, or null
     * when none matches, the database is not open or an exception occurs; the limit "1" stops the
     * query after one row.
     */
    public final ContainerClassification findClassification(final String classificationId,
                                                            final String postcode) {

        ContainerClassification result = null;

        try {
            openReadable();

            if (database.isOpen()) {
                final Cursor cursor = database.query(
                        CLASSIFICATION_TABLE,
                        COLUMNS,
                        CLASSIFICATION_ID + " LIKE ? AND " + POSTCODE + " LIKE ?",
                        new String[]{classificationId, postcode},
                        null,
                        null,
                        null,
                        "1");

                if (cursor.moveToFirst()) {
                    // Cursor positions follow COLUMNS with _id at 0 left unread; last_used from
                    // index 12 is passed as the seventh argument, between tile_id and nuts_1.
                    result = new ContainerClassification(
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getLong(12),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11));
                }

                cursor.close();
            }
        } catch (final IllegalStateException illegalStateException) {
        } catch (final SQLException sqlException) {
        } catch (final Exception exception) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (final Exception exception) {
            }
        }

        return result;
    }

    /**
     * Filter out tile codes that already have a corresponding classification stored in the
     * database cache.
     *
     * @param classificationId  Classification id to search for
     * @param tileIds           Collection of tile codes to filter out
     *
     * @return                  Filtered tile codes - containing those not stored in the database
     */
    public List<String> filterTileIds(final String classificationId,
                                      final List<String> tileIds) {

        try {
            openReadable();

            if (database.isOpen()) {
                final Cursor cursor = database.query(
                        CLASSIFICATION_TABLE,
                        COLUMNS,
                        CLASSIFICATION_ID + " LIKE ?",
                        new String[]{classificationId},
                        null,
                        null,
                        null);

                // With no matching rows, moveToFirst leaves the cursor after the last row, so the
                // loop below does not run.
                cursor.moveToFirst();

                // Removes matching tile ids from the caller's own list and returns that same list;
                // List.remove drops only the first equal entry per row, so an id listed twice
                // needs two stored rows to vanish. The loop stops once the list is empty: tiles
                // [A, B] with stored rows A, B, C ends after two rows.
                while (!cursor.isAfterLast() && tileIds.size() > 0) {
                    final String tileId = cursor.getString(6);
                    tileIds.remove(tileId);
                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (final IllegalStateException illegalStateException) {
        } catch (final SQLException sqlException) {
        } catch (final Exception exception) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (final Exception exception) {
            }
        }

        return tileIds;
    }

    /**
     * Empties the table but keeps its schema; returns true when the delete ran, false when the
     * database was not open or an exception occurred. The return inside try still passes through
     * finally, so the handle is closed either way.
     */
    public boolean deleteAll() {
        try {
            openWritable();

            if (database.isOpen()) {
                database.delete(CLASSIFICATION_TABLE, null, null);

                return true;
            }
        } catch (final IllegalStateException illegalStateException) {
        } catch (final SQLException sqlException) {
        } catch (final Exception exception) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (final Exception exception) {
            }
        }

        return false;
    }

    /**
     * The passphrase is what lets SQLCipher decrypt the file; the handle is kept in the field so
     * the caller's next statements and close() act on it.
     */
    public void openReadable() {
        database = getReadableDatabase(passphrase);
    }

    /**
     * Same as openReadable but asks the helper for a writable handle, which insertAll and
     * deleteAll need.
     */
    public void openWritable() {
        database = getWritableDatabase(passphrase);
    }

    /**
     * Closes only the handle last stored in the field, not through the helper's own close.
     */
    @Override
    public void close() {
        database.close();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // acorn_code and last_used default to 0, and every other data column is declared not null.
        final String CREATE_TABLE =
                "create table " + CLASSIFICATION_TABLE + "(" +
                        ID + " integer primary key autoincrement, " +
                        CLASSIFICATION_ID + " text not null, " +
                        POSTCODE + " text not null, " +
                        ACORN_CODE + " integer default 0, " +
                        ONS_CODE + " text not null, " +
                        EXPERIAN_CODE + " text not null, " +
                        TILE_ID + " text not null, " +
                        NUTS_1 + " text not null, " +
                        NUTS_2 + " text not null, " +
                        NUTS_3 + " text not null, " +
                        LAU_1 + " text not null, " +
                        LAU_2 + " text not null, " +
                        LAST_USED + " integer default 0);";

        db.execSQL(CREATE_TABLE);
    }

    /**
     * An upgrade discards every cached classification instead of migrating it, then recreates the
     * empty table through onCreate.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + CLASSIFICATION_TABLE);

        onCreate(db);
    }
}
