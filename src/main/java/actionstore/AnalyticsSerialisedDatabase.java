/*
 * Stores serialised analytics records in an encrypted SQLCipher table and tracks each one through
 * an upload cycle with two flags. insert adds a record with both flags at 0. fetchUnsent returns
 * the records whose flags are both 0, parsed from their JSON, and sets their queued flag to 1.
 * updateSentStatus then clears queued for the given ids and sets sent to 1 on success or to 0
 * otherwise, so failed records become eligible for fetchUnsent again. deleteOlderThan and
 * deleteAll prune the table. Every public operation opens the database with the shared passphrase,
 * does its work and closes it before returning.
 */
package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.AnalyticsModel;

import analytics2.ContainerAnalytics;
import com.google.common.collect.Lists;
import security.KeyProvider;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class AnalyticsSerialisedDatabase extends SQLiteOpenHelper {
    // Cached database passphrase shared across instances
    public static String dbPath = null;
    private static String DATABASE_NAME = "analytics_serialised.db";
    /**
     * Raising this runs onUpgrade, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String PRIMARY_KEY = "_id";
    private static final String ANALYTICS_ID_FIELD = "analytics_id";
    private static final String SERIALISED_FIELD = "serialised";
    private static final String DATE_TIMESTAMP_FIELD = "timestamp";
    private static final String OFFSET_FIELD = "offset";
    private static final String SL_QUEUED_FIELD = "sl_queued";
    private static final String SL_SENT_FIELD = "sl_sent";
    private static final String TABLE_ANALYTICS = "analytics_serialised_table";
    // SQLite's default upper bound on host parameters in a single statement.
    private static final int MAX_SQL_VARIABLES = 999;
    /**
     * Order matters: fetchUnsent reads analytics_id and serialised by their indexes, 1 and 2.
     */
    public static final String[] COLUMNS = {PRIMARY_KEY, ANALYTICS_ID_FIELD, SERIALISED_FIELD, DATE_TIMESTAMP_FIELD, OFFSET_FIELD, SL_QUEUED_FIELD, SL_SENT_FIELD};
    public final String TAG = AnalyticsSerialisedDatabase.class.getSimpleName();
    public SQLiteDatabase database;
    public final String passphrase;

    public AnalyticsSerialisedDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Only the first instance in the process asks KeyProvider for keys; the first element is
        // cast to String and kept in the static dbPath, which later instances reuse.
        if(AnalyticsSerialisedDatabase.dbPath == null) {
            this.passphrase = (String) KeyProvider.getKeys(context).first;
            AnalyticsSerialisedDatabase.dbPath = this.passphrase;
        } else{
            this.passphrase = AnalyticsSerialisedDatabase.dbPath;
        }
        String path = context.getDatabasePath("analytics_serialised.db").getPath();
    }

    public void openDatabase() {
        // SQLCipher opens or creates the file with the passphrase and runs onCreate or onUpgrade
        // when needed; each public method calls this itself.
        this.database = getWritableDatabase(passphrase);
    }

    @Override
    public void close() {
        // Closes only the handle set by openDatabase, so openDatabase must have run first.
        this.database.close();
    }

    public long insert(ContainerAnalytics analytics){

        long cachedSize = 0;

        try {
            this.openDatabase();

            if (this.database.isOpen()) {

                SQLiteStatement stmt = database
                        .compileStatement("insert into "
                                + TABLE_ANALYTICS
                                + " (" + ANALYTICS_ID_FIELD + ", " + SERIALISED_FIELD + ", " + DATE_TIMESTAMP_FIELD + ", " + OFFSET_FIELD + ", " + SL_QUEUED_FIELD + ", " + SL_SENT_FIELD + ") values (?, ?, ?, ?, ?, ?)");

                stmt.bindString(1,analytics.analyticsId);
                stmt.bindString(2,analytics.serialised);
                stmt.bindLong(3,analytics.timestamp);
                stmt.bindLong(4,analytics.offset);
                // Queued and sent start at 0, so the next fetchUnsent picks up the row.
                stmt.bindDouble(5,0.0);
                stmt.bindDouble(6,0.0);

                stmt.executeInsert();
                // The result is the table's total row count after the insert, not the new row id,
                // and it stays 0 if any step throws.
                cachedSize = DatabaseUtils.queryNumEntries(database, TABLE_ANALYTICS);
            }
        } catch (IllegalStateException e1) {
        } catch (SQLException e2) {
        } catch (Exception e3) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.close();
                }
            } catch (Exception fe) {
            }
        }
        return cachedSize;
    }

    public int deleteOlderThan(long timestamp) {
        int count = 0;
        try {
            this.openDatabase();
            if (this.database.isOpen()) {
                this.database.beginTransaction();

                // Strictly older: with timestamp 1000, a row stamped 999 is removed and one
                // stamped 1000 is kept.
                String whereClause = DATE_TIMESTAMP_FIELD + " < " + timestamp;
                count += this.database.delete(TABLE_ANALYTICS, whereClause, null);
                // Without this, endTransaction in the finally block rolls the deletes back.
                this.database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e1) {
        } catch (SQLException e2) {
        } catch (Exception e3) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    // The transaction must end before close, and it commits only if
                    // setTransactionSuccessful was reached.
                    this.database.endTransaction();
                    this.close();
                }
            } catch (Exception fe) {
            }
        }
        return count;
    }

    public final int updateSentStatus(List<AnalyticsModel> upload, boolean success) {
        int count = 0;
        try {
            this.openDatabase();
            if (this.database.isOpen()) {
                this.database.beginTransaction();

                int numUploads = upload.size();

                ContentValues values = new ContentValues();
                // Queued is cleared in both cases; when success is false, sent stays 0, so
                // fetchUnsent returns these rows again.
                values.put(SL_QUEUED_FIELD, 0);
                values.put(SL_SENT_FIELD, success ? 1 : 0);

                // Binds at most 999 ids per statement: 2500 uploads give batches of 999, 999 and
                // 502 placeholders.
                for (int start = 0; start < numUploads; start += MAX_SQL_VARIABLES) {
                    int batchSize = Math.min(MAX_SQL_VARIABLES, numUploads - start);
                    String whereClause = ANALYTICS_ID_FIELD + " IN (" + TextUtils.join(",", Collections.nCopies(batchSize, "?")) + ")";
                    String[] whereArgs = new String[batchSize];
                    for(int i = 0; i < batchSize; i++) {
                        whereArgs[i] = upload.get(start + i).getAnalyticsId();
                    }

                    // The count adds up the rows changed by each batch; an id repeated inside one
                    // batch still matches its rows once.
                    count += this.database.update(TABLE_ANALYTICS, values, whereClause, whereArgs);
                }
                this.database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e1) {
        } catch (SQLException e2) {
        } catch (Exception e3) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.close();
                }
            } catch (Exception fe) {
            }
        }
        return count;
    }

    /**
     * Returns true once the delete has run, and false if the database did not open or the delete
     * threw.
     */
    public boolean deleteAll() {
        try {
            this.openDatabase();
            if (this.database.isOpen()) {
                this.database.delete(TABLE_ANALYTICS, null, null);
                return true;
            }
        } catch (IllegalStateException e1) {
        } catch (SQLException e2) {
        } catch (Exception e3) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.close();
                }
            } catch (Exception fe) {
            }
        }
        return false;
    }

    // Returns the rows neither queued nor sent and marks them as queued.
    public List<AnalyticsModel> fetchUnsent() {
        List<AnalyticsModel> analyticsToUpload = Lists.newArrayList();
        try {
            this.openDatabase();
            if (this.database.isOpen()) {
                this.database.beginTransaction();

                // Uses the same condition as the later update, so reading and marking cover one
                // set of rows.
                Cursor cursor = database.query(TABLE_ANALYTICS,
                        COLUMNS, SL_QUEUED_FIELD + " = 0 AND " + SL_SENT_FIELD + " = 0", null, null, null, null);
                Gson jsonInterface = new Gson();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Column 2 holds the JSON. The id from column 1 then replaces whatever id the
                    // parsed model carried.
                    AnalyticsModel model = jsonInterface.fromJson(cursor.getString(2), AnalyticsModel.class);
                    model.setAnalyticsId(cursor.getString(1));
                    analyticsToUpload.add(model);
                }
                cursor.close();

                ContentValues values = new ContentValues();
                values.put(SL_QUEUED_FIELD, 1);

                // Runs inside the same transaction as the query; if anything throws, the
                // transaction rolls back and the records parsed so far are still returned.
                this.database.update(TABLE_ANALYTICS, values, SL_QUEUED_FIELD + " = 0 AND " + SL_SENT_FIELD + " = 0", null);
                this.database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e1) {
        } catch (SQLException e2) {
        } catch (Exception e3) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.close();
                }
            } catch (Exception fe) {
            }
        }
        return analyticsToUpload;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Ids are plain text with no uniqueness rule, so one analytics id can appear in several
        // rows; timestamp, offset and both flags default to 0.
        db.execSQL("create table " +
                TABLE_ANALYTICS +
                "(" +
                PRIMARY_KEY +
                " integer primary key autoincrement, " +
                ANALYTICS_ID_FIELD +
                " text not null, " +
                SERIALISED_FIELD +
                " text not null, " +
                DATE_TIMESTAMP_FIELD +
                " integer default 0, " +
                OFFSET_FIELD +
                " integer default 0, " +
                SL_QUEUED_FIELD +
                " integer default 0, " +
                SL_SENT_FIELD +
                " integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored analytics instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANALYTICS);
        onCreate(db);
    }
}
