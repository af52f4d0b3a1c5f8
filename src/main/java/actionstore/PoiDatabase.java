/*
 * Stores points of interest (an id, a geohash and a last-used time) in one SQLCipher-encrypted
 * table, pois_table. Every public data method follows the same cycle: openDatabase() unlocks the
 * file with the cached passphrase, the query or write runs, and a finally block closes the
 * connection again. Errors are caught inside each method, so callers get a default result (zero,
 * false or empty maps) rather than an exception. touchPois writes epoch milliseconds into
 * last_used, and deleteOlderThan prunes rows by comparing against that same column.
 */
package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerPOI;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import security.KeyProvider;

public class PoiDatabase extends SQLiteOpenHelper {
    public final String tag = PoiDatabase.class.getSimpleName();
    public SQLiteDatabase database;

    /**
     * Projection used by every query; its order fixes the cursor indexes the readers rely on: 1 is
     * poi_id, 2 is geohash and 3 is last_used.
     */
    public static final String[] columns = {
            "_id",
            "poi_id",
            "geohash",
            "last_used"
    };
    public final String passphrase;
    /**
     * Static, so it is shared by all instances in the process; only the first constructor call
     * asks KeyProvider for the key.
     */
    public static String cachedPassphrase;

    public PoiDatabase(Context context) {
        super(context, "pois.db", null, 1);
        // only need to load the key once
        if (cachedPassphrase == null) {
            // The passphrase is the first element of the pair that KeyProvider returns.
            passphrase = (String) KeyProvider.getKeyPair(context).first;
            cachedPassphrase = passphrase;
        } else {
            passphrase = cachedPassphrase;
        }
        context.getDatabasePath("pois.db").getPath();
    }

    /**
     * Deletes every row whose last_used is below the threshold and returns how many rows went.
     * Because touchPois stores System.currentTimeMillis(), passing now minus 86400000 removes POIs
     * not touched in the last day.
     */
    public int deleteOlderThan(long timeInMilliSec) {
        long    startTime    = System.nanoTime();
        int     deletedCount = 0;

        try {
            openDatabase();

            if (database.isOpen()) {
                database.beginTransaction();

                String deleteSql = "last_used < " + timeInMilliSec;
                deletedCount = database.delete("pois_table", deleteSql, null);

                // Marking success here lets endTransaction in the finally block commit; if an
                // exception skips this line, the delete is rolled back and 0 is returned.
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // Do nothing
        } catch (SQLException sqle) {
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

        return deletedCount;
    }

    /**
     * Inserts the whole list in one transaction. The return value is the table's total row count
     * after the inserts, not the number inserted: two new POIs added to a table of five rows
     * return 7.
     */
    public long insertPois(List<ContainerPOI> poiList) {
        long    startTime    = System.nanoTime();
        long    count        = 0;

        try {
            openDatabase();

            if (database.isOpen()) {
                database.beginTransaction();

                String sqlInsert = "insert into " +
                        "pois_table" +
                        " (" +
                        "poi_id" + ", " +
                        "geohash" + ", " +
                        "last_used" +
                        ") values (?, ?, ?)";

                // Compiling once and rebinding for each POI avoids parsing the SQL again for every
                // row.
                SQLiteStatement statement = database.compileStatement(sqlInsert);

                for (ContainerPOI poi : poiList) {
                    statement.bindString(1, poi.getPoiId());
                    statement.bindString(2, poi.getGeohash());
                    statement.bindDouble(3, poi.getLastUsed());
                    statement.executeInsert();
                    // Clearing the bindings keeps values from one POI from carrying over into the
                    // next.
                    statement.clearBindings();
                }

                database.setTransactionSuccessful();
                // Counted inside the still-open transaction, so the uncommitted inserts are
                // already included.
                count = DatabaseUtils.queryNumEntries(database, "pois_table");
            }
        } catch (IllegalStateException e) {
            // Do nothing
        } catch (SQLException sqle) {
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

        return count;
    }

    /**
     * Looks up only the given ids. Since poi_id is not unique, when several rows share an id, the
     * one read last replaces the earlier ones in the map.
     */
    public final Map<String, ContainerPOI> getPoisByIds(String[] poiIds) {
        long startTime = System.nanoTime();
        Map<String, ContainerPOI> pois = new HashMap<>();

        try {
            openDatabase();

            if (database.isOpen()) {
                // Builds one placeholder for each id, so three ids give "?,?,?" and the selection
                // becomes poi_id IN (?,?,?), bound to poiIds in order.
                String placeholders = TextUtils.join(",", Collections.nCopies(poiIds.length, "?"));
                String selection = "poi_id" + " IN (" + placeholders + ")";

                Cursor cursor =  database.query("pois_table", columns, selection, poiIds, null, null, null);
                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop below does not run and an empty map is returned.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String poiId = cursor.getString(1);
                    ContainerPOI poi = new ContainerPOI(
                            poiId,
                            cursor.getString(2),
                            cursor.getLong(3)
                    );

                    pois.put(poiId, poi);
                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (IllegalStateException e) {
            // Do nothing
        } catch (SQLException sqle) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception ex) {
            }
        }

        return pois;
    }

    /**
     * Removes every row. It returns true once the delete has run without an exception, even if the
     * table was already empty.
     */
    public boolean deleteAll() {
        boolean isSuccessful = false;

        try {
            openDatabase();

            if (database.isOpen()) {
                database.delete("pois_table", null, null);
                isSuccessful = true;
            }
        } catch (IllegalStateException e) {
            // Do nothing
        } catch (SQLException sqle) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception ex) {
            }
        }

        return isSuccessful;
    }

    /**
     * Sets last_used to the current time for every row whose poi_id is listed and returns the
     * number of rows changed. This keeps those rows from being removed by deleteOlderThan.
     */
    public final int touchPois(String[] poiIds) {
        long    startTime    = System.nanoTime();
        int     updated      = 0;

        try {
            openDatabase();

            if (database.isOpen()) {
                String placeholders = TextUtils.join(",", Collections.nCopies(poiIds.length, "?"));
                String selection = "poi_id" + " IN (" + placeholders + ")";

                ContentValues values = new ContentValues();
                // A single timestamp is taken here, so all matched rows receive the same value.
                values.put("last_used", System.currentTimeMillis());

                updated = database.update("pois_table", values, selection, poiIds);
            }
        } catch (IllegalStateException e) {
            // Do nothing
        } catch (SQLException sqle) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception ex) {
            }
        }

        return updated;
    }

    /**
     * Maps each poi_id to its geohash across the whole table; with duplicate ids, the row read
     * last wins.
     */
    public Map<String, String> getGeohashes() {
        long startTime = System.nanoTime();
        Map<String, String> pois = new HashMap<>();

        try {
            openDatabase();

            if (database.isOpen()) {
                Cursor cursor =  database.query("pois_table", columns, null, null, null, null, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String poiId = cursor.getString(1);
                    String geohash = cursor.getString(2);
                    pois.put(poiId, geohash);
                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (IllegalStateException e) {
            // Do nothing
        } catch (SQLException sqle) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception ex) {
            }
        }

        return pois;
    }

    /**
     * Returns the number of rows in pois_table, or 0 if opening or counting fails.
     */
    public long count() {
        long    startTime    = System.nanoTime();
        long    count        = 0;

        try {
            openDatabase();

            if (database.isOpen()) {
                count = DatabaseUtils.queryNumEntries(database, "pois_table");
            }
        } catch (IllegalStateException e) {
            // Do nothing
        } catch (SQLException sqle) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception ex) {
            }
        }

        return count;
    }

    /**
     * Closes only the connection held in database; each data method calls this from its finally
     * block.
     */
    @Override
    public void close() {
        database.close();
    }

    /**
     * Reads the table once and fills two maps keyed by poi_id, the first holding geohashes and the
     * second last_used values.
     */
    public Pair<Map<String, String>, Map<String, Long>> getAllPois() {
        long startTime = System.nanoTime();
        Map<String, String> geohashesByPoiId = new HashMap();
        Map<String, Long> lastUsedByPoiId = new HashMap();


        try {
            openDatabase();

            if (database.isOpen()) {
                Cursor cursor =  database.query("pois_table", columns, null, null, null, null, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String poiId = cursor.getString(1);

                    geohashesByPoiId.put(poiId, cursor.getString(2));
                    lastUsedByPoiId.put(poiId, cursor.getLong(3));
                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (IllegalStateException e) {
            // Do nothing
        } catch (SQLException sqle) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception ex) {
            }
        }

        return new Pair(geohashesByPoiId, lastUsedByPoiId);
    }

    /**
     * Each call reopens the file with the passphrase and replaces the database field, so methods
     * must call this before touching database.
     */
    public void openDatabase() {
        database = getWritableDatabase(passphrase);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the table
        String CREATE_TABLE = "create table pois_table(_id integer primary key autoincrement, poi_id text not null, geohash text not null, last_used integer default 0);";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so all stored POIs are lost.
        db.execSQL("DROP TABLE IF EXISTS pois_table");
        onCreate(db);
    }
}
