/*
 * Keeps journey events in their own encrypted SQLite file, one row per event with a generated
 * event_id and send flags starting at 0. insertEvents opens the connection, writes the batch in
 * one transaction and closes the connection afterwards. deleteEventsBefore works on the database
 * field as it stands and neither opens nor closes it, so openDatabase must run first. The
 * passphrase is fetched once per process and held in a static field.
 */
package actionstore;

import android.content.Context;

import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import common.DebugFlags;

import security.KeyProvider;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class JourneyEventDatabase extends SQLiteOpenHelper {

    public final String tag = JourneyEventDatabase.class.getSimpleName();

    /**
     * This class keeps its own static field; the first instance fills it from KeyProvider and
     * later instances reuse it.
     */
    public static String cachedKey = null;
    public final String key;

    /**
     * Lists the columns in the same order as onCreate defines them.
     */
    public static final String[] eventColumns = {
        "_id",
        "event_id",
        "type",
        "subtype",
        "timestamp",
        "poi_id",
        "direction",
        "geohash",
        "offset",
        "sl_queued",
        "sl_sent"
    };

    public SQLiteDatabase database;

    public JourneyEventDatabase(Context context) {
        // Version 1; a higher version triggers onUpgrade, which drops every stored event.
        super(context, "journey_event.db", null, 1);
        int level = DebugFlags.logLevel;

        if(cachedKey == null) {
            cachedKey = KeyProvider.getKeyPair(context).first;
        }

        key = cachedKey;
        String path = context.getDatabasePath("journey_event.db").getPath();
    }

    public void openDatabase() {
        int level = DebugFlags.logLevel;
        this.database = this.getWritableDatabase(key);
    }

    /**
     * Removes events whose timestamp is strictly below startTime, passed as a bound argument:
     * startTime 5000 removes 4999 and keeps 5000. If the database is not open the body is skipped,
     * and errors are swallowed, with nothing returned either way.
     */
    public void deleteEventsBefore(long startTime) {
        int level = DebugFlags.logLevel;
        long fs = System.nanoTime();

        try {
            if(this.database.isOpen()) {

                this.database.beginTransaction();

                String whereClause = "timestamp < ?";
                this.database.delete("journey_event_table",
                        whereClause, new String[] { Long.toString(startTime) });

                this.database.setTransactionSuccessful();

            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts the whole list in one transaction, so either every event is stored or, after any
     * failure, none are. Returns true only when the whole list was stored.
     */
    public boolean insertEvents(List<JourneyEvent> events) {
        int level = DebugFlags.logLevel;
        long fs = System.nanoTime();

        try {
            // Opens the connection itself; the finally block closes it whatever the outcome.
            this.openDatabase();

            if(this.database.isOpen()) {
                this.database.beginTransaction();

                SQLiteStatement statement = this.database.compileStatement("insert into journey_event_table (event_id, type, subtype, timestamp, poi_id, direction, geohash, offset, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                for(JourneyEvent e : events) {

                    // Create a UUID for the id since it needs to be unique and
                    // we aren't given one.
                    statement.bindString(1, UUID.randomUUID().toString());

                    // Each index picks a placeholder by its position in the column list, not by
                    // the order of these calls: 5 is poi_id, 6 direction, 7 geohash, 8 offset.
                    statement.bindString(2, e.getType());
                    statement.bindString(3, e.getSubtype());
                    statement.bindLong(4, e.getTimestamp());
                    statement.bindLong(8, e.getOffset());
                    statement.bindString(6, e.getDirection());
                    statement.bindString(7, e.getGeohash());
                    statement.bindString(5, e.getPoi_id());

                    // Supply default values for the queued and sent flags.
                    statement.bindDouble(9, 0d);
                    statement.bindDouble(10, 0d);

                    statement.executeInsert();
                    statement.clearBindings();
                }

                this.database.setTransactionSuccessful();
                // The finally block still runs before this value reaches the caller, committing
                // through endTransaction and closing the connection.
                return true;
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
        // Reached when the database did not open or any step threw.
        return false;
    }

    @Override
    public void close() {
        int level = DebugFlags.logLevel;
        // Closes only the connection field, so openDatabase must have run first.
        this.database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        int level = DebugFlags.logLevel;
        db.execSQL("create table journey_event_table(_id integer primary key autoincrement, event_id text not null, type text not null, subtype text not null, timestamp integer default 0, poi_id text not null, direction text not null, geohash text not null, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int level = DebugFlags.logLevel;
        // Drops every stored event before recreating the empty table.
        db.execSQL("DROP TABLE IF EXISTS journey_event_table");
        onCreate(db);
    }
}
