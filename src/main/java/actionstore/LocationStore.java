/*
 * Stores Android location fixes in one table of a SQLCipher-encrypted SQLite database and reads
 * them back as ContainerLocation objects for clustering. insertLocations gives each fix random
 * ids, UNKNOWN cluster type and point status, and seen = 0. fetchUnseenLocations later drains the
 * unseen rows, the two between-queries skip rows marked NOISE, and markPointsAsNoise flags
 * outliers by location_id. Every instance shares one static passphrase, and the database field
 * holds the current connection: the insert, fetch-unseen, since and noise methods open and close
 * it themselves, while the two between-queries use whatever connection the caller opened and leave
 * it open. Failures are swallowed, so callers get empty, partial, null or zero results instead of
 * exceptions.
 */
package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.google.common.collect.Lists;

import app.geo.GeoConstants;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;

import security.KeyProvider;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Stores locations in a local sqlcipher db.
 */
public class LocationStore extends SQLiteOpenHelper {
    public final String tag = LocationStore.class.getSimpleName();
    private static final String DATABASE_NAME = "location_cvc.db";
    /**
     * Raising this makes the helper call onUpgrade on existing installs, and onUpgrade discards
     * all stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_TABLE = "location_cvc_table";
    /**
     * Projection used by every query here; the cursor reads address columns by position in this
     * array, so reordering or inserting entries shifts every index those reads rely on.
     */
    public static final String[] columns = { "_id", "location_id", "alert_time", "epoch_time", "elapsed_nanos", "latitude",
                                             "longitude", "y_latitude", "x_longitude", "cluster_label", "cluster_type",
                                             "point_status", "altitude", "speed", "bearing", "horizontal_accuracy",
                                             "vertical_accuracy", "speed_accuracy", "bearing_accuracy", "provider",
                                             "seen", "offset"
    };
    /**
     * Static, so the first constructor to run fetches the passphrase from KeyProvider and every
     * later instance in the process reuses it.
     */
    public static String cachedKey;
    public final String key;
    /**
     * Assigned only by openWritableDatabase and openReadDatabase and null until one of them runs,
     * so close and the caller-opened queries need an earlier open.
     */
    public SQLiteDatabase database;

    public LocationStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (null == cachedKey) {
            // Only the first element of the key pair is kept, as the database passphrase.
            cachedKey = KeyProvider.getKeyPair(context).first;
        }
        key = cachedKey;
        context.getDatabasePath(DATABASE_NAME).getPath();
    }

    /**
     * Closes only the connection held in database, without delegating to the helper, so one of the
     * open methods must have run before this is called.
     */
    @Override
    public void close() {
        database.close();
    }

    /**
     * The helper calls this when the database file is first created; the column order matches the
     * columns array and the insert statement, and seen and offset default to 0.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        String createTable = "create table " + DATABASE_TABLE
                             + "(_id integer primary key autoincrement,"
                             + " location_id text not null, alert_time integer default 0,"
                             + " epoch_time integer default 0, elapsed_nanos integer default 0,"
                             + " latitude real not null, longitude real not null, y_latitude real not null,"
                             + " x_longitude real not null, cluster_label text not null, cluster_type text not null,"
                             + " point_status text not null, altitude real not null, speed real not null,"
                             + " bearing real not null, horizontal_accuracy real not null, vertical_accuracy real not null,"
                             + " speed_accuracy real not null, bearing_accuracy real not null,"
                             + " provider text not null, seen integer default 0, offset integer default 0"
                             + ");";
        db.execSQL(createTable);
    }

    /**
     * Any version change drops the table and recreates it empty, so stored locations are discarded
     * rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        onCreate(db);
    }

    /**
     * Reads every row with seen = 0, oldest epoch_time first, and when markSeen is true sets those
     * rows to seen = 1 in the same transaction, so a later call returns only rows inserted since.
     * If a step throws, setTransactionSuccessful is skipped, endTransaction in finally rolls back
     * any seen update, and the rows already built are still returned.
     */
    public List<ContainerLocation> fetchUnseenLocations(boolean markSeen) {
        Cursor cursor;
        List<ContainerLocation> result = Lists.newArrayList();
        try {
            openWritableDatabase();
            if (database.isOpen()) {
                // The select and the seen update share this transaction, so the rows marked seen
                // are the rows this call just read.
                database.beginTransaction();
                cursor = this.database.query(DATABASE_TABLE, columns, "seen = 0", null, null, null, "epoch_time ASC");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int columnIdx = 1;
                    // Arguments are evaluated left to right, so columnIdx walks the columns array:
                    // location_id (1), alert_time (2), then provider read out of order at 3 + 16 =
                    // 19 without advancing, then epoch_time (3) through bearing_accuracy (18), and
                    // finally offset at 18 + 3 = 21; seen (20) is never read. cluster_type and
                    // point_status go through valueOf, so a stored name outside those enums throws
                    // and ends the loop.
                    ContainerLocation containerLocation = new ContainerLocation(cursor.getString(columnIdx++),
                                                                                cursor.getLong(columnIdx++),
                                                                                cursor.getString(columnIdx + 16),
                                                                                cursor.getLong(columnIdx++),
                                                                                cursor.getLong(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getString(columnIdx++),
                                                                                Cluster.ClusterType.valueOf(cursor.getString(columnIdx++)),
                                                                                Point.PointStatus.valueOf(cursor.getString(columnIdx++)),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx),
                                                                                cursor.getLong(columnIdx + 3)
                    );
                    result.add(containerLocation);
                    cursor.moveToNext();
                }
                cursor.close();
                if (markSeen) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("seen", 1);
                    // Uses the same seen = 0 predicate as the query, so the rows updated here are
                    // the ones read above.
                    database.update(DATABASE_TABLE, contentValues, "seen = 0", null);
                }
                // Without this flag, endTransaction in finally rolls back instead of committing.
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // already in a transaction or database is already closed
        } catch (SQLException e) {
            // ignored
        } catch (Exception e) {
            // ignored
        } finally {
            try {
                // endTransaction commits only when setTransactionSuccessful ran; the connection is
                // then closed, so this method leaves no connection open.
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // database already closed
            }
        }
        return result;
    }

    /**
     * Expects the database to have been opened by the caller; it is not closed here.
     */
    public List<ContainerLocation> getLocationsBetween(final long s, final long e) {
        // Returns non-noise rows with s <= epoch_time <= e in ascending order. BETWEEN includes
        // both ends, so s = 100 and e = 200 keeps rows at 100 and at 200. NOT LIKE against the
        // NOISE name drops rows that markPointsAsNoise flagged. An exception yields the rows built
        // so far.
        Cursor cursor;
        List<ContainerLocation> result = Lists.newArrayList();
        try {
            if (database.isOpen()) {
                cursor = this.database.query(DATABASE_TABLE, columns, "epoch_time BETWEEN ? AND ? AND point_status NOT LIKE ?",
                                             new String[]{ Long.toString(s), Long.toString(e), Point.PointStatus.NOISE.name() }, null, null,
                                             "epoch_time ASC"
                );
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int columnIdx = 1;
                    // Same positional reads as in fetchUnseenLocations: provider at index 19,
                    // offset at 21, seen skipped.
                    ContainerLocation containerLocation = new ContainerLocation(cursor.getString(columnIdx++),
                                                                                cursor.getLong(columnIdx++),
                                                                                cursor.getString(columnIdx + 16),
                                                                                cursor.getLong(columnIdx++),
                                                                                cursor.getLong(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getString(columnIdx++),
                                                                                Cluster.ClusterType.valueOf(cursor.getString(columnIdx++)),
                                                                                Point.PointStatus.valueOf(cursor.getString(columnIdx++)),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx),
                                                                                cursor.getLong(columnIdx + 3)
                    );
                    result.add(containerLocation);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e1) {
            // ignored
        }
        return result;
    }

    /**
     * Opens a read connection and returns at most n rows with epoch_time >= l in ascending order.
     * With l = 1000, n = 2 and rows at 900, 1000, 1500 and 1800, it returns 1000 and 1500. Noise
     * rows are included here, unlike in the between-queries, and the connection is closed before
     * returning.
     */
    public List<ContainerLocation> getLocationsSince(final long l, final int n) {
        Cursor cursor;
        List<ContainerLocation> result = Lists.newArrayList();
        try {
            openReadDatabase();
            if (database.isOpen()) {
                cursor = this.database.query(DATABASE_TABLE, columns, "epoch_time >= ?", new String[]{ Long.toString(l) }, null,
                                             null, "epoch_time ASC", String.valueOf(n)
                );
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int columnIdx = 1;
                    // Same positional reads as in fetchUnseenLocations: provider at index 19,
                    // offset at 21, seen skipped.
                    ContainerLocation containerLocation = new ContainerLocation(cursor.getString(columnIdx++),
                                                                                cursor.getLong(columnIdx++),
                                                                                cursor.getString(columnIdx + 16),
                                                                                cursor.getLong(columnIdx++),
                                                                                cursor.getLong(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getString(columnIdx++),
                                                                                Cluster.ClusterType.valueOf(cursor.getString(columnIdx++)),
                                                                                Point.PointStatus.valueOf(cursor.getString(columnIdx++)),
                                                                                cursor.getDouble(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx++),
                                                                                cursor.getFloat(columnIdx),
                                                                                cursor.getLong(columnIdx + 3)
                    );
                    result.add(containerLocation);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (IllegalStateException e) {
            // database is already closed
        } catch (SQLException e) {
            // ignored
        } catch (Exception e) {
            // ignored
        } finally {
            try {
                // No transaction was begun on this read connection, so it is only closed.
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception e) {
                // database already closed
            }
        }
        return result;
    }

    /**
     * Inserts every fix in one transaction, storing a as alert_time and o as offset on each row.
     * It returns the number of unseen rows in the whole table, not the number just inserted: with
     * 3 unseen rows present and 2 fixes passed, it returns 5. On any failure the transaction rolls
     * back and 0 is returned, so a partly inserted batch is never committed.
     */
    public long insertLocations(List<Location> locations, final long a, final long o) {
        SQLiteStatement stmt;
        System.nanoTime();
        GeoConstants geoConstants = new GeoConstants();
        long count = 0;
        try {
            openWritableDatabase();
            if (database.isOpen()) {
                database.beginTransaction();
                // Compiled once and reused for each fix; the 21 placeholders follow this column
                // list, which the index counter below must match one for one.
                stmt = database.compileStatement("insert into " + DATABASE_TABLE + " (location_id, alert_time, epoch_time,"
                                                 + " elapsed_nanos, latitude, longitude, y_latitude, x_longitude, cluster_label,"
                                                 + " cluster_type, point_status, altitude, speed, bearing, horizontal_accuracy,"
                                                 + " vertical_accuracy, speed_accuracy, bearing_accuracy, provider, seen, offset)"
                                                 + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                );
                for (Location location : locations) {
                    // Bind positions are 1-based and advance once per column in the order of the
                    // insert statement.
                    int index = 1;
                    // A fresh random location_id per row; markPointsAsNoise later finds rows by
                    // this id.
                    stmt.bindString(index++, UUID.randomUUID().toString());
                    stmt.bindLong(index++, a);
                    stmt.bindLong(index++, location.getTime());
                    stmt.bindLong(index++, location.getElapsedRealtimeNanos());
                    final double latitude = location.getLatitude();
                    stmt.bindDouble(index++, latitude);
                    final double longitude = location.getLongitude();
                    stmt.bindDouble(index++, longitude);
                    // Projected values computed by GeoConstants from the raw coordinates, stored
                    // beside them in y_latitude and x_longitude.
                    stmt.bindDouble(index++, geoConstants.latitudeScale(latitude));
                    stmt.bindDouble(index++, geoConstants.arcLength(longitude));
                    // A second, independent UUID becomes cluster_label, so each new point starts
                    // in a label of its own, with cluster type and point status UNKNOWN until
                    // clustering changes them.
                    stmt.bindString(index++, UUID.randomUUID().toString());
                    stmt.bindString(index++, Cluster.ClusterType.UNKNOWN.name());
                    stmt.bindString(index++, Point.PointStatus.UNKNOWN.name());
                    stmt.bindDouble(index++, location.getAltitude());
                    stmt.bindDouble(index++, location.getSpeed());
                    stmt.bindDouble(index++, location.getBearing());
                    stmt.bindDouble(index++, location.getAccuracy());
                    // The vertical, speed and bearing accuracy getters exist only from API 26 (O);
                    // older devices store 0 in these three columns so the not null constraints
                    // hold and the later bind positions stay aligned.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stmt.bindDouble(index++, location.getVerticalAccuracyMeters());
                        stmt.bindDouble(index++, location.getSpeedAccuracyMetersPerSecond());
                        stmt.bindDouble(index++, location.getBearingAccuracyDegrees());
                    } else {
                        stmt.bindDouble(index++, 0);
                        stmt.bindDouble(index++, 0);
                        stmt.bindDouble(index++, 0);
                    }
                    stmt.bindString(index++, location.getProvider());
                    stmt.bindLong(index++, 0);
                    stmt.bindLong(index++, o);
                    stmt.executeInsert();
                    // Clears the values before the next fix reuses the statement.
                    stmt.clearBindings();
                }
                database.setTransactionSuccessful();
                // Counted after setTransactionSuccessful but before endTransaction, on the same
                // connection, so the rows just inserted are included in the count.
                count = DatabaseUtils.longForQuery(database, "select count(*) from " + DATABASE_TABLE + " where seen = 0", null);
            }
        } catch (IllegalStateException e) {
            // already in a transaction or database is already closed
        } catch (SQLException e) {
            // ignored
        } catch (Exception e) {
            // ignored
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // database already closed
            }
        }
        return count;
    }

    /**
     * Expects the database to have been opened by the caller; it is not closed here.
     */
    public ContainerLocation getLatestLocationBetween(long s, long e) {
        // Uses the same filter as getLocationsBetween but sorts newest first with a limit of 1, so
        // it returns the latest non-noise row in the inclusive window, or null when no row matches
        // or a read fails.
        ContainerLocation location = null;
        Cursor cursor;
        System.nanoTime();
        try {
            if (database.isOpen()) {
                int limit = 1;
                cursor = database.query(DATABASE_TABLE, columns, "epoch_time BETWEEN ? AND ? AND point_status NOT LIKE ?",
                                        new String[]{ Long.toString(s), Long.toString(e), Point.PointStatus.NOISE.name() }, null, null,
                                        "epoch_time DESC", Integer.toString(limit)
                );
                // moveToFirst is false on an empty result, which leaves location null.
                if (cursor.moveToFirst()) {
                    int columnIdx = 1;
                    // Same positional reads as in fetchUnseenLocations: provider at index 19,
                    // offset at 21, seen skipped.
                    location = new ContainerLocation(cursor.getString(columnIdx++),
                                                     cursor.getLong(columnIdx++),
                                                     cursor.getString(columnIdx + 16),
                                                     cursor.getLong(columnIdx++),
                                                     cursor.getLong(columnIdx++),
                                                     cursor.getDouble(columnIdx++),
                                                     cursor.getDouble(columnIdx++),
                                                     cursor.getDouble(columnIdx++),
                                                     cursor.getDouble(columnIdx++),
                                                     cursor.getString(columnIdx++),
                                                     Cluster.ClusterType.valueOf(cursor.getString(columnIdx++)),
                                                     Point.PointStatus.valueOf(cursor.getString(columnIdx++)),
                                                     cursor.getDouble(columnIdx++),
                                                     cursor.getFloat(columnIdx++),
                                                     cursor.getFloat(columnIdx++),
                                                     cursor.getFloat(columnIdx++),
                                                     cursor.getFloat(columnIdx++),
                                                     cursor.getFloat(columnIdx++),
                                                     cursor.getFloat(columnIdx),
                                                     cursor.getLong(columnIdx + 3)
                    );
                }
                cursor.close();
            }
        } catch (Exception e1) {
            // ignored
        }
        return location;
    }

    /**
     * Sets point_status to NOISE on each row whose location_id is in outliers, in one transaction,
     * and returns the number of rows changed. Ids that match no row add nothing, and a repeated id
     * still updates its row once. On failure the update rolls back and 0 is returned.
     */
    public int markPointsAsNoise(final List<Point> outliers) {
        int count = 0;
        System.nanoTime();
        try {
            openWritableDatabase();
            if (database.isOpen()) {
                database.beginTransaction();
                int size = outliers.size();
                // One placeholder per outlier: three points give "?,?,?" and the clause
                // location_id IN (?,?,?), and the ids are bound as arguments rather than written
                // into the SQL text.
                String placeholders = TextUtils.join(",", Collections.nCopies(size, "?"));
                String whereClause = "location_id IN (" + placeholders + ")";
                String[] outlierLocationIds = new String[size];
                for (int i = 0; i < size; i++) {
                    outlierLocationIds[i] = outliers.get(i).getLocationId();
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("point_status", Point.PointStatus.NOISE.name());
                count = database.update(DATABASE_TABLE, contentValues, whereClause, outlierLocationIds);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // already in a transaction or database is already closed
        } catch (SQLException e) {
            // ignored
        } catch (Exception e) {
            // ignored
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // database already closed
            }
        }
        return count;
    }

    /**
     * Opens the database connection to allow for write operations.
     */
    public void openWritableDatabase() {
        // Passes key as the SQLCipher passphrase and replaces the database field, so this
        // connection is the one that later queries and close act on.
        database = getWritableDatabase(key);
    }

    public void openReadDatabase() {
        // Read-only counterpart opened by getLocationsSince, with the same passphrase, and it
        // likewise replaces the database field.
        database = getReadableDatabase(key);
    }
}
