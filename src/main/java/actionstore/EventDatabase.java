/*
 * Stores activity, connectivity, geofence and geotile events in one table of a SQLCipher-encrypted
 * SQLite database, and reads activity and connectivity events back by time. Every event kind
 * shares one row layout, and fields a kind lacks stay NULL. Each data method except
 * getLatestActivityEvent opens its own connection with the cached key and closes it in finally. It
 * also swallows every exception, so callers get a zero count or an empty list instead of an error.
 * getLatestActivityEvent instead uses whatever connection the database field already holds.
 */
package actionstore;

import android.content.Context;
import android.database.Cursor;

import com.norrilor.serendipity.internal.storage.model.ActivityEvent;
import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.Event;
import com.norrilor.serendipity.internal.storage.model.GeofenceEvent;
import com.norrilor.serendipity.internal.storage.model.GeotileEvent;

import java.util.List;
import java.util.UUID;

import androidx.appcompat.widget.c_2;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import security.KeyProvider;

public class EventDatabase extends SQLiteOpenHelper {

    /**
     * Projection for every query. A cursor's column index equals the position here, so 2 is type,
     * 3 subtype, 4 timestamp, 5 direction, 14 offset and 17 ssid, which the readers below rely on.
     */
    public static final String[] columns = {
            "_id",
            "event_id",
            "type",
            "subtype",
            "timestamp",
            "direction",
            "tile_x",
            "tile_y",
            "zoom_level",
            "speed",
            "heading",
            "altitude",
            "geofence_id",
            "geohash",
            "offset",
            "sl_queued",
            "sl_sent",
            "ssid"
    };
    public final String tag = EventDatabase.class.getSimpleName();
    /**
     * Static, so the key is fetched from KeyProvider once per process for this class and reused by
     * every later EventDatabase; HauntDatabase keeps its own copy.
     */
    public static String cachedKey;
    public final String key;
    public SQLiteDatabase database;

    public EventDatabase(Context cxt) {
        super(cxt, "event_generic.db", null, 1);

        if (cachedKey == null) {
            // Only the first element of the returned pair is used, cast to String; it is the
            // passphrase handed to SQLCipher on every open.
            cachedKey = (String) KeyProvider.getDatabaseKey(cxt).first;
        }
        key = cachedKey;

        cxt.getDatabasePath("event_generic.db").getPath();
    }

    /**
     * Inserts the whole list in one transaction and returns the table's total row count
     * afterwards, not the number just inserted. Any exception yields 0, and rows are committed
     * only if the loop finished and setTransactionSuccessful ran.
     */
    public long insertEvents(List<Event> events) {
        System.nanoTime();
        long entryCount = 0L;
        try {
            openWritable();
            if (database.isOpen()) {
                database.beginTransaction();
                SQLiteStatement stmt = database.compileStatement("insert into event_generic_table (event_id, type, subtype, timestamp, direction, tile_x, tile_y, zoom_level, speed, heading, " +
                        "altitude, geofence_id, geohash, offset, sl_queued, sl_sent, ssid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // Each event gets a fresh random UUID as event_id, so inserting the same Event
                // twice gives two distinct rows.
                for (Event e : events) {
                    String eId = UUID.randomUUID().toString();
                    // Bind positions equal the columns array indices, because parameters are
                    // 1-based and the insert skips _id at index 0: 5 is direction, 14 offset, 17
                    // ssid.
                    stmt.bindString(1, eId);
                    stmt.bindString(2, e.getType());
                    stmt.bindString(3, e.getSubtype());
                    stmt.bindLong(4, e.getTimestamp());
                    stmt.bindLong(14, e.getOffset());
                    // Only the kind's own fields are bound. Geofence rows leave tile and zoom
                    // NULL, geotile rows leave geofence_id and geohash NULL, and connectivity rows
                    // leave all but direction and ssid NULL.
                    if (e instanceof GeofenceEvent) {
                        GeofenceEvent ge = (GeofenceEvent) e;
                        stmt.bindString(5, ge.getDirection());
                        stmt.bindString(12, ge.getGeofence_id());
                        stmt.bindString(13, ge.getGeohash());
                        stmt.bindDouble(9, ge.getSpeed());
                        stmt.bindDouble(10, ge.getHeading());
                        stmt.bindDouble(11, ge.getAltitude());
                    } else if (e instanceof GeotileEvent) {
                        GeotileEvent ge = (GeotileEvent) e;
                        stmt.bindString(5, ge.getDirection());
                        stmt.bindLong(6, ge.getTileX());
                        stmt.bindLong(7, ge.getTileY());
                        stmt.bindDouble(8, ge.getZoomLevel());
                        stmt.bindDouble(9, ge.getSpeed());
                        stmt.bindDouble(10, ge.getHeading());
                        stmt.bindDouble(11, ge.getAltitude());
                    } else if (e instanceof ConnectivityEvent) {
                        ConnectivityEvent ce = (ConnectivityEvent) e;
                        stmt.bindString(5, ce.getDirection());
                        stmt.bindString(17, ce.getSsid());
                    } else if (e instanceof ActivityEvent) {
                        ActivityEvent ae = (ActivityEvent) e;
                        stmt.bindString(5, ae.getDirection());
                    }
                    // sl_queued and sl_sent start at 0 for every new row.
                    stmt.bindDouble(15, 0.0);
                    stmt.bindDouble(16, 0.0);
                    stmt.executeInsert();
                    // Resets all 17 parameters to NULL so values bound for one kind do not leak
                    // into the next row; otherwise a connectivity event after a geotile event
                    // would keep its tile values.
                    stmt.clearBindings();
                }
                database.setTransactionSuccessful();
                // Counted inside the still-open transaction on the same connection, so it includes
                // the rows just inserted.
                entryCount = DatabaseUtils.queryNumEntries(database, "event_generic_table");
            }
        } catch (IllegalStateException ex) {
        } catch (SQLException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                // endTransaction commits only if setTransactionSuccessful was reached, otherwise
                // it rolls back. If opening failed before database was ever set, this check throws
                // and the inner catch swallows it.
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception ex) {
            }

        }
        return entryCount;
    }

    /**
     * Deletes rows with timestamp strictly below time, so time 1000 keeps a row stamped 1000.
     * Returns the deleted count, or 0 on failure.
     */
    public int deleteEventsBefore(final long time) {
        System.nanoTime();
        int deletionCount = 0;
        try {
            openWritable();
            if (database.isOpen()) {
                database.beginTransaction();
                // time is a long, so concatenation yields a plain numeric literal needing no
                // quoting.
                String where = "timestamp < " + time;
                deletionCount = database.delete("event_generic_table", where, null);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException ex) {
        } catch (SQLException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception ex) {
            }
        }
        return deletionCount;
    }

    /**
     * Returns activity rows with from <= timestamp <= to, oldest first. If from is greater than
     * to, or anything fails, the list is empty.
     */
    public List<ActivityEvent> getActivityEvents(final long from, final long to) {
        List<ActivityEvent> events = c_2.m();
        try {
            openReadable();
            if (database.isOpen()) {
                // BETWEEN is inclusive at both ends; LIKE with no wildcard matches the type
                // exactly apart from ASCII letter case.
                String sql = "type LIKE ? AND timestamp BETWEEN " + from + " AND " + to;
                Cursor c = database.query("event_generic_table", columns, sql, new String[]{"activity"}, null, null, "timestamp ASC");
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Arguments are type, subtype, direction, timestamp and offset, read by the
                    // columns array indices.
                    ActivityEvent ae = new ActivityEvent(
                            c.getString(2),
                            c.getString(3),
                            c.getString(5),
                            c.getLong(4),
                            c.getLong(14)
                    );
                    events.add(ae);
                    c.moveToNext();
                }
                c.close();
            }
        } catch (IllegalStateException ex) {
        } catch (SQLException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception ex) {
            }
        }
        return events;
    }

    /**
     * Finds the newest activity row stamped strictly before time whose subtype is not stationary,
     * or returns null. It neither opens nor closes a connection and queries only if the database
     * field is already open.
     */
    public ActivityEvent getLatestActivityEvent(final long time) {
        System.nanoTime();
        ActivityEvent latest = null;
        try {
            if (database.isOpen()) {
                String where = "timestamp < ? AND type LIKE ? AND subtype NOT LIKE ?";
                String[] args = {
                        Long.toString(time),
                        "activity",
                        "stationary"
                };
                // Descending order with limit 1 keeps only the most recent match.
                String order = "timestamp DESC";
                String limit = "1";
                Cursor c = database.query("event_generic_table", columns, where, args, null, null, order, limit);
                if (c.moveToFirst()) {
                    latest = new ActivityEvent(
                            c.getString(2),
                            c.getString(3),
                            c.getString(5),
                            c.getLong(4),
                            c.getLong(14)
                    );
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return latest;
    }

    /**
     * Works like getActivityEvents but for connectivity rows. It skips rows whose subtype is gps
     * and also reads ssid from column 17.
     */
    public List<ConnectivityEvent> getConnectivityEvents(final long from, final long to) {
        List<ConnectivityEvent> events = c_2.m();
        try {
            openReadable();
            if (database.isOpen()) {
                String sql = "type LIKE ? AND subtype NOT LIKE ? AND timestamp BETWEEN " + from + " AND " + to;
                Cursor c = database.query(
                        "event_generic_table",
                        columns,
                        sql,
                        new String[]{"connectivity", "gps"},
                        null,
                        null,
                        "timestamp ASC"
                );
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ConnectivityEvent ce = new ConnectivityEvent(
                            c.getString(2),
                            c.getString(3),
                            c.getString(5),
                            c.getString(17),
                            c.getLong(4),
                            c.getLong(14)
                    );
                    events.add(ce);
                    c.moveToNext();
                }
                c.close();
            }
        } catch (IllegalStateException ex) {
        } catch (SQLException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception ex) {
            }
        }
        return events;
    }

    /**
     * Each open replaces the database field with a connection unlocked by the cached key; the data
     * methods call these first and close in finally.
     */
    public void openReadable() {
        database = getReadableDatabase(key);
    }

    public void openWritable() {
        database = getWritableDatabase(key);
    }

    /**
     * Closes the connection in the database field rather than the helper, and throws if no
     * connection was ever opened.
     */
    @Override
    public void close() {
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One table holds every event kind, with nullable columns for kind-specific fields. Reads
        // use the explicit columns projection, so cursor indices follow that array rather than
        // this column order.
        db.execSQL("create table event_generic_table(" +
                "_id integer primary key autoincrement, " +
                "event_id text not null, " +
                "type text not null, " +
                "subtype text not null, " +
                "timestamp integer default 0, " +
                "direction text not null, " +
                "tile_x integer, " +
                "tile_y integer, " +
                "zoom_level real, " +
                "speed real, " +
                "heading real, " +
                "altitude real, " +
                "geofence_id text, " +
                "geohash text, " +
                "offset integer default 0, " +
                "sl_queued integer default 0, " +
                "sl_sent integer default 0, " +
                "ssid text" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored event and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS event_generic_table");
        onCreate(db);
    }
}
