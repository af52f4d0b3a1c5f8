/*
 * Stores journeys in an encrypted SQLite table and tracks each row through a send cycle with two
 * flags. insertJourneys writes new rows with both flags clear. getUnsentJourneys reads those rows
 * and marks them queued. updateSentFlags then clears the queued flag and records whether sending
 * succeeded, so rows that failed become eligible again. Each data method opens the shared database
 * field itself, uses a transaction where it writes, and closes the connection in its finally
 * block; errors are swallowed and the method returns its starting value.
 */
package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.journey.JourneyLeg;

import common.DebugFlags;
import common.TimeUtils;

import com.google.gson.Gson;

import security.KeyProvider;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class JourneyCacheDatabase extends SQLiteOpenHelper {

    public final String tag = JourneyCacheDatabase.class.getSimpleName();

    /**
     * Column order matters because getUnsentJourneys reads cursor fields by position in this
     * array: index 1 is journey_id, 2 and 3 are the timestamps, 5 is the type and 6 is the legs
     * JSON.
     */
    public static final String[] journeyColumns = {
        "_id",
        "journey_id",
        "start_timestamp",
        "end_timestamp",
        "offset",
        "journey_type",
        "journey_legs",
        "sl_queued",
        "sl_sent"
    };
    /**
     * Shared by every instance in the process: the first constructor fetches the key pair, and
     * later ones reuse its first element without calling KeyProvider again.
     */
    public static String cachedKey = null;
    /**
     * Passphrase handed to SQLCipher each time openDatabase opens the file.
     */
    public final String key;

    /**
     * Replaced on each openDatabase call and closed by close(), which dereferences it, so
     * openDatabase must run before close.
     */
    public SQLiteDatabase database;

    public JourneyCacheDatabase(Context context) {
        // Version 1; raising it makes onUpgrade drop and recreate the table.
        super(context, "journey_cvc.db", null, 1);
        int level = DebugFlags.logLevel;

        if(cachedKey == null) {
            cachedKey = KeyProvider.getKeyPair(context).first;
        }
        key = cachedKey;
        String path = context.getDatabasePath("journey_cvc.db").getPath();
    }

    public void openDatabase() {
        int level = DebugFlags.logLevel;
        // getWritableDatabase(key) opens the file with this passphrase and runs onCreate the first
        // time the file is created.
        database = getWritableDatabase(key);
    }

    @Override
    public void close() {
        int level = DebugFlags.logLevel;
        database.close();
    }

    /**
     * Returns the total number of rows in the table after the batch, not the number just added:
     * with 10 rows stored and 3 journeys passed, the result is 13. It returns 0 if the database is
     * not open or any step throws, and then endTransaction rolls back every row of the batch.
     */
    public long insertJourneys(List<Journey> journeys) {
        int level = DebugFlags.logLevel;
        long fs = System.nanoTime();

        long journeyCount = 0;

        try {
            // Read once, so every journey in the batch gets the same offset.
            long offset = TimeUtils.currentOffset();
            Gson converter = new Gson();
            // TypeToken keeps the generic element type, which List.class would lose, so Gson can
            // write and later rebuild JourneyLeg objects.
            Type legsType = new TypeToken<List<JourneyLeg>>(){}.getType();

            this.openDatabase();
            if(this.database.isOpen()) {
                this.database.beginTransaction();
                SQLiteStatement statement = this.database.compileStatement(
                        "insert into journey_cvc_table (journey_id, start_timestamp, end_timestamp, offset, journey_type, journey_legs, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?)");
                for (Journey j : journeys) {
                    // A fresh UUID becomes journey_id, and any id the Journey object carries is
                    // not stored; updateSentFlags later matches on this generated value.
                    statement.bindString(1, UUID.randomUUID().toString());
                    statement.bindLong(2, TimeUtils.toMillis(j.getStartTime()));
                    statement.bindLong(3, TimeUtils.toMillis(j.getEndTime()));
                    statement.bindLong(4, offset);
                    statement.bindString(5, j.getJourneyType());

                    List<JourneyLeg> legs = j.getLegs();
                    String legString = converter.toJson(legs, legsType);
                    statement.bindString(6, legString);

                    // Both flags start at 0, the condition getUnsentJourneys selects on.
                    statement.bindDouble(7, 0d);
                    statement.bindDouble(8, 0d);
                    statement.executeInsert();

                    // Clearing the bindings lets the compiled statement be reused for the next
                    // journey.
                    statement.clearBindings();
                }

                this.database.setTransactionSuccessful();

                // Counted inside the still-open transaction, so the new rows are included.
                journeyCount = DatabaseUtils.queryNumEntries(this.database, "journey_cvc_table");
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    // endTransaction commits only if setTransactionSuccessful ran; otherwise it
                    // rolls back.
                    this.database.endTransaction();
                    this.close();
                }
            } catch (Exception e) {
            }
        }

        return journeyCount;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        int level = DebugFlags.logLevel;
        db.execSQL("create table journey_cvc_table(_id integer primary key autoincrement, journey_id text not null, start_timestamp integer default 0, end_timestamp integer default 0, offset integer default 0, journey_type text not null, journey_legs text not null, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int level = DebugFlags.logLevel;
        // Every stored journey is discarded on a version change.
        db.execSQL("DROP TABLE IF EXISTS journey_cvc_table");
        onCreate(db);
    }

    /**
     * Reads and flags in one transaction: rows with both flags 0 are returned and then marked
     * queued under the same condition, so a second call returns none of them until updateSentFlags
     * resets sl_queued. Returns an empty list when nothing matches or on error, and the queued
     * marks roll back if anything throws.
     */
    public List<Journey> getUnsentJourneys() {
        int level = DebugFlags.logLevel;

        List<Journey> journeys = new ArrayList<>();

        try {
            this.openDatabase();
            if(this.database.isOpen()) {
                this.database.beginTransaction();

                Cursor cursor = this.database.query("journey_cvc_table", journeyColumns,
                        "sl_queued = 0 AND sl_sent = 0",
                        null, null, null, null);

                Gson converter = new Gson();
                Type legsType = new TypeToken<List<JourneyLeg>>(){}.getType();

                // On an empty result the cursor sits after the last row, so the loop body never
                // runs.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Journey j = new Journey();
                    j.setStartTime(TimeUtils.fromMillis(cursor.getLong(2)));
                    j.setEndTime(TimeUtils.fromMillis(cursor.getLong(3)));
                    j.setJourneyId(cursor.getString(1));
                    j.setJourneyType(cursor.getString(5));
                    // Offset (column 4) and the flags are not copied back into the Journey.
                    j.setLegs(converter.fromJson(cursor.getString(6), legsType));

                    journeys.add(j);

                    cursor.moveToNext();
                }
                cursor.close();

                // Mark the fetched rows as queued so they are not returned again.
                ContentValues journeyUpdate = new ContentValues();
                journeyUpdate.put("sl_queued", 1);
                this.database.update("journey_cvc_table", journeyUpdate,
                        "sl_queued = 0 AND sl_sent = 0",
                        null);

                this.database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {

        } catch (SQLException e) {

        } catch (Exception e) {

        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.close();
                }
            } catch (Exception e) {

            }
        }

        return journeys;
    }

    /**
     * Removes rows whose start is strictly earlier than timestamp, whatever their flags, and
     * returns how many went: with timestamp 5000, a row starting at 4999 is removed and one at
     * 5000 stays. Returns 0 on error.
     */
    public int deleteJourneysBefore(long timestamp) {
        int level = DebugFlags.logLevel;
        long fs = System.nanoTime();

        int count = 0;

        try {
            this.openDatabase();
            if(this.database.isOpen()) {
                this.database.beginTransaction();

                String whereClause = "start_timestamp < "
                        + timestamp;

                count = this.database.delete("journey_cvc_table",
                        whereClause, null);

                this.database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.close();
                }
            } catch (Exception e) {
            }
        }

        return count;
    }

    /**
     * Ends a send attempt for journeys returned by getUnsentJourneys: sl_queued goes back to 0 and
     * sl_sent becomes 1 or 0. With isSent false the rows match the unsent condition again and come
     * back on the next getUnsentJourneys call. Returns the number of rows changed, or 0 on error.
     */
    public final int updateSentFlags(List<Journey> journeys, boolean isSent) {
        int level = DebugFlags.logLevel;
        long fs = System.nanoTime();

        int count = 0;

        try  {
            this.openDatabase();

            if(this.database.isOpen()) {
                this.database.beginTransaction();
                int sz = journeys.size();

                // One placeholder per journey: three journeys give journey_id IN (?,?,?), with
                // whereArgs holding their ids in list order.
                String whereClause = "journey_id IN (" +
                        TextUtils.join(",", Collections.nCopies(sz, "?")) + ")";

                String[] whereArgs = new String[sz];
                for(int i = 0; i < sz; i++) {
                    whereArgs[i] = journeys.get(i).getJourneyId();
                }

                ContentValues cv = new ContentValues();
                cv.put("sl_queued", 0);
                cv.put("sl_sent", isSent ? 1 : 0 );

                count = this.database.update("journey_cvc_table", cv,
                        whereClause, whereArgs);

                this.database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.close();
                }
            } catch (Exception e) {
            }
        }

        return count;
    }

    /**
     * BETWEEN includes both ends, so startTime 1000 and endTime 2000 count rows starting at 1000,
     * at 2000 and anywhere between. It only reads, so no transaction is opened; returns 0 on
     * error.
     */
    public long countJourneysBetween(long startTime, long endTime) {
        int level = DebugFlags.logLevel;
        long fs = System.nanoTime();

        long count = 0L;

        try {
            this.openDatabase();

            if(this.database.isOpen()) {
                String whereClause = "start_timestamp BETWEEN "
                        + startTime + " AND " + endTime;

                String where = " where " + whereClause;
                count = DatabaseUtils.longForQuery(this.database,
                        "select count(*) from journey_cvc_table" +
                                where, null);
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {

                    // No transaction was started here, so only the connection is closed.
                    this.close();
                }
            } catch (Exception e) {
            }
        }

        return count;
    }
}
