/*
 * Keeps a local encrypted SQLite cache of client points of interest, where each row ties a point
 * to a set id and a tile id. It supports batch inserts, lookups by tile or by set and tile, and
 * pruning by last-used time. The database password is the first element of the key pair from
 * KeyProvider, held in a static field so later instances reuse it. Each public method opens the
 * database into the shared database field, does its work, and closes that handle in a finally
 * block. Exceptions are swallowed, and the method returns whatever default or partial result it
 * had built.
 */
package actionstore;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import security.KeyProvider;

public class PoiCacheDatabase extends SQLiteOpenHelper {

    public final String tag = PoiCacheDatabase.class.getSimpleName();

    /** Guards every read and write of the client POI sets. */
    public static final Object setLock = new Object();

    /**
     * Handle reassigned by openReadable or openWritable on every call and closed by close(). Every
     * method on one instance shares this field.
     */
    public SQLiteDatabase database;
    public final String databaseKey;
    /**
     * Static, so it is shared across all instances. The first constructor call fills it, and later
     * constructors reuse it instead of asking KeyProvider again, unless the stored value is still
     * null.
     */
    public static String cachedKey;

    /**
     * The cursor code reads columns by position in this array: 1 poi_id, 2 set_id, 3 poi_name, 4
     * poi_latitude, 5 poi_longitude, 6 geohash, 7 tile_id, 8 last_used. Reordering it breaks every
     * getString or getDouble index below.
     */
    public static final String[] columns = {
            "_id", "poi_id", "set_id", "poi_name", "poi_latitude",
            "poi_longitude", "geohash", "tile_id", "last_used",
    };

    public PoiCacheDatabase(Context context) {
        // Version 1 of client_pois.db. Raising this number makes the helper call onUpgrade, which
        // discards all cached rows.
        super(context, "client_pois.db", null, 1);

        // Database password, cached across instances
        databaseKey = cachedKey == null ? cachedKey = KeyProvider.getKeyPair(context).first : cachedKey;

        context.getDatabasePath("client_pois.db").getPath();
    }

    /**
     * Deletes rows whose last_used is strictly below timestamp and returns how many were removed,
     * or 0 on any failure. For example, rows with last_used 100, 200 and 300 and a timestamp of
     * 200 delete only the first row and return 1.
     */
    public int deleteOlderThan(long timestamp) {
        System.nanoTime();
        int numRowsAffected = 0;
        try {
            openWritable();

            if (database.isOpen()) {
                database.beginTransaction();

                String selection = "last_used < " + timestamp;
                numRowsAffected = database.delete("client_pois_table", selection, null);

                // Reached only if the delete did not throw. endTransaction in the finally block
                // then commits, and otherwise it rolls the delete back.
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException ex) {
            // failures leave the result at its default
        } catch (SQLException ex) {
            // failures leave the result at its default
        } catch (Exception ex) {
            // failures leave the result at its default
        } finally {

            try {
                // The transaction has to be ended while the handle is still open, so
                // endTransaction runs before close.
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception ex) {
                // closing errors are ignored
            }

        }
        return numRowsAffected;
    }

    /**
     * Removes from tileIds, in place, every tile id already stored for the set, and returns the
     * same list object, which now holds only the tiles the set lacks. For example, [a, b, c]
     * against rows with tiles a, a and c gives [b]. The list must be mutable, and on failure it
     * keeps any removals made before the error.
     */
    public List<String> removeTilesInSet(String setId, List<String> tileIds) {
        System.nanoTime();
        try {
            openReadable();

            if (database.isOpen()) {
                Cursor cursor = database.query(
                        "client_pois_table",
                        columns,
                        "set_id LIKE ?",
                        new String[]{setId},
                        null,
                        null,
                        null
                );

                // The loop stops early once the list is empty. List.remove(Object) drops one
                // occurrence per matching row, so a tile id repeated in the input needs as many
                // rows to be removed fully.
                for (cursor.moveToFirst(); !cursor.isAfterLast() && tileIds.size() > 0; cursor.moveToNext()) {
                    tileIds.remove(cursor.getString(7));
                }
                cursor.close();
            }
        } catch (IllegalStateException ex) {
            // failures leave the list as it is
        } catch (SQLException ex) {
            // failures leave the list as it is
        } catch (Exception ex) {
            // failures leave the list as it is
        } finally {

            try {
                if (database.isOpen()) close();
            } catch (Exception ex) {
                // closing errors are ignored
            }

        }
        return tileIds;
    }

    /**
     * Returns cached POIs from any set whose tile_id is in the list. It builds one placeholder per
     * id, so three ids give "tile_id IN (?,?,?)" bound to the ids in list order.
     */
    public List<ContainerClientPoi> getPoisByTiles(List<String> geoHashes) {
        List<ContainerClientPoi> results = new ArrayList<>();
        try {
            openReadable();

            if (database.isOpen()) {
                final int length = geoHashes.size();
                String selection = "tile_id IN (" + TextUtils.join(",", Collections.nCopies(length, "?")) + ")";
                String[] selectionArgs = geoHashes.toArray(new String[0]);

                Cursor cursor = database.query(
                        "client_pois_table",
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null
                );

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Arguments are passed as set_id, poi_id, poi_name, geohash, latitude,
                    // longitude, tile_id, last_used. This differs from the column order, so both
                    // sides must be kept in step when either changes.
                    results.add(new ContainerClientPoi(
                            cursor.getString(2),
                            cursor.getString(1),
                            cursor.getString(3),
                            cursor.getString(6),
                            cursor.getDouble(4),
                            cursor.getDouble(5),
                            cursor.getString(7),
                            cursor.getLong(8)
                    ));
                }
                cursor.close();
            }
        } catch (IllegalStateException ex) {
            // failures return what was read so far
        } catch (SQLException ex) {
            // failures return what was read so far
        } catch (Exception ex) {
            // failures return what was read so far
        } finally {

            try {
                if (database.isOpen()) close();
            } catch (Exception ex) {
                // closing errors are ignored
            }

        }
        return results;
    }

    /**
     * Opens with the cached password. On first open, SQLCipher's helper creates the file and calls
     * onCreate.
     */
    public void openReadable() {
        database = getReadableDatabase(databaseKey);
    }

    /**
     * Reports whether any row belongs to the set. The limit of "1" stops the query after the first
     * match, and moveToFirst returns false on an empty cursor, so an unknown set gives false, as
     * does any failure.
     */
    public boolean hasSet(String setId) {
        System.nanoTime();
        boolean hasPois = false;
        try {
            openReadable();

            if (database.isOpen()) {
                Cursor cursor = database.query(
                        "client_pois_table",
                        columns,
                        "set_id LIKE ?",
                        new String[]{setId},
                        null,
                        null,
                        null,
                        "1"
                );
                hasPois = cursor.moveToFirst();
                cursor.close();
            }
        } catch (IllegalStateException ex) {
            // failures leave the result at its default
        } catch (SQLException ex) {
            // failures leave the result at its default
        } catch (Exception ex) {
            // failures leave the result at its default
        } finally {
            try {
                if (database.isOpen()) close();
            } catch (Exception ex) {
                // closing errors are ignored
            }
        }
        return hasPois;
    }

    /**
     * Inserts every POI through one compiled statement inside a single transaction. It returns the
     * table's total row count afterwards, not the number inserted: 10 existing rows plus 5 new
     * ones returns 15. If any insert throws, the transaction is never marked successful, the whole
     * batch rolls back, and the result is 0.
     */
    public long insertPois(List<ContainerClientPoi> pois) {
        System.nanoTime();
        long numEntries = 0;
        try {
            openWritable();

            if (database.isOpen()) {

                database.beginTransaction();
                SQLiteStatement stmt = database.compileStatement("insert into client_pois_table " +
                        "(poi_id, set_id, poi_name, poi_latitude, poi_longitude, geohash, tile_id, last_used) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?)");

                for (ContainerClientPoi poi : pois) {
                    stmt.bindString(1, poi.getPoiId());
                    stmt.bindString(2, poi.getSetId());
                    stmt.bindString(3, poi.getName());
                    stmt.bindDouble(4, poi.getLatitude());
                    stmt.bindDouble(5, poi.getLongitude());
                    stmt.bindString(6, poi.getGeohash());
                    stmt.bindString(7, poi.getGeotileId());
                    stmt.bindDouble(8, poi.getLastUsed());
                    stmt.executeInsert();
                    // Resets all parameters so no value from one POI can leak into the next row.
                    stmt.clearBindings();
                }

                database.setTransactionSuccessful();
                // Counted inside the still-open transaction, so the total includes the rows just
                // inserted.
                numEntries = DatabaseUtils.queryNumEntries(database, "client_pois_table");
            }
        } catch (IllegalStateException ex) {
            // failures leave the result at its default
        } catch (SQLException ex) {
            // failures leave the result at its default
        } catch (Exception ex) {
            // failures leave the result at its default
        } finally {

            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception ex) {
                // closing errors are ignored
            }

        }
        return numEntries;
    }

    /**
     * Returns POIs that match the set and whose tile_id is in the list. The set id is added first
     * and the tiles after it to match placeholder order: two tiles give "set_id LIKE ? AND tile_id
     * IN (?,?)" bound to [set, t1, t2].
     */
    public List<ContainerClientPoi> getPoisBySetAndTiles(String setId, List<String> tileIds) {
        List<ContainerClientPoi> results = new ArrayList<>();
        try {
            openReadable();

            if (database.isOpen()) {
                final int length = tileIds.size();
                final String column = "tile_id";
                String selection =
                        "set_id LIKE ? " +
                        "AND " +
                        column + " IN (" +
                        TextUtils.join(",", Collections.nCopies(length, "?")) +
                        ")";
                List<String> args = new ArrayList<>();
                args.add(setId);
                args.addAll(tileIds);
                String[] selectionArgs = args.toArray(new String[0]);

                Cursor cursor = database.query(
                        "client_pois_table",
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null
                );

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    results.add(new ContainerClientPoi(
                            cursor.getString(2),
                            cursor.getString(1),
                            cursor.getString(3),
                            cursor.getString(6),
                            cursor.getDouble(4),
                            cursor.getDouble(5),
                            cursor.getString(7),
                            cursor.getLong(8)
                    ));
                }
                cursor.close();
            }
        } catch (IllegalStateException ex) {
            // failures return what was read so far
        } catch (SQLException ex) {
            // failures return what was read so far
        } catch (Exception ex) {
            // failures return what was read so far
        } finally {

            try {
                if (database.isOpen()) close();
            } catch (Exception ex) {
                // closing errors are ignored
            }

        }
        return results;
    }

    /**
     * Same password as openReadable. Required before any write or transaction.
     */
    public void openWritable() {
        database = getWritableDatabase(databaseKey);
    }

    /**
     * Closes only the handle from the most recent open, so it must follow an openReadable or
     * openWritable call.
     */
    @Override
    public void close() {
        database.close();
    }

    // DATABASE
    // --------

    @Override
    public void onCreate(SQLiteDatabase db) {
        // last_used defaults to 0, so a row stored without it is older than any positive cutoff
        // passed to deleteOlderThan.
        db.execSQL(
                "create table client_pois_table(" +
                        "_id integer primary key autoincrement, " +
                        "poi_id text not null, " +
                        "set_id text not null, " +
                        "poi_name text not null, " +
                        "poi_latitude real not null, " +
                        "poi_longitude real not null, " +
                        "geohash text not null, " +
                        "tile_id text not null, " +
                        "last_used integer default 0" +
                        ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the cache instead of migrating it. onCreate then rebuilds an empty table, so all
        // points are refetched and reinserted.
        db.execSQL("DROP TABLE IF EXISTS client_pois_table");
        onCreate(db);
    }
}
