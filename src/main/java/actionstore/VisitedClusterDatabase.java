/*
 * Stores visited clusters in an encrypted SQLite table and reads back the recent part of that
 * history. insertClusters writes each cluster as one row, with its type saved as the enum name and
 * its tags and journey events saved as JSON text. getVisitedClusters turns rows back into objects,
 * and deleteClustersBefore prunes by start time. Each method opens a handle with the key cached
 * for all instances, swallows every exception and closes the handle in finally, so callers get an
 * empty or partial result instead of an error.
 */
package actionstore;

import android.content.Context;
import android.database.Cursor;

import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import com.google.gson.reflect.TypeToken;
import security.KeyProvider;

public class VisitedClusterDatabase extends SQLiteOpenHelper {

    public final String tag = VisitedClusterDatabase.class.getSimpleName();
    /**
     * Shared by every instance; only the first constructor asks KeyProvider, using the first
     * element of the returned pair.
     */
    public static String cachedKey;

    public SQLiteDatabase database;
    public final String key;

    public VisitedClusterDatabase(Context context) {
        super(context, "visited_cluster_cvc.db", null, 1);
        if (cachedKey == null) {
            this.key = (String)KeyProvider.getKeyPair(context).first;
            cachedKey = key;
        } else {
            this.key = cachedKey;
        }
        context.getDatabasePath("visited_cluster_cvc.db").getPath();

    }

    /**
     * getVisitedClusters reads by these indexes: 5 start, 6 end, 7 offset, 8 type, 9 tags, 10
     * journey events, 11 duration, so the order must stay in step with those reads.
     */
    public static final String[] columns = {
            "_id",
            "visited_cluster_id",
            "visited_cluster_label",
            "latitude",
            "longitude",
            "start",
            "end",
            "offset",
            "visited_cluster_type",
            "visited_cluster_tags",
            "journey_events",
            "duration"
    };

    // Insert all Visited Clusters

    public void insertClusters(List<VisitedCluster> clusterList) {
        // All rows go in one transaction, so a failure on any cluster rolls back the whole batch
        // and nothing from that call is stored.
        long start = System.nanoTime();

        try {
            openWritableDatabase();
            if (database.isOpen()) {
                Gson jConverter = new Gson();
                // TypeToken keeps the generic element types so Gson can serialise the lists here
                // and rebuild them with the same types when reading.
                Type type = new TypeToken<List<JourneyEvent>>(){}.getType();
                Type stringType = new TypeToken<List<String>>(){}.getType();
                database.beginTransaction();
                SQLiteStatement s = database.compileStatement("insert into visited_cluster_table (visited_cluster_id, visited_cluster_label, latitude, longitude, start, end, offset, visited_cluster_type, visited_cluster_tags, journey_events, duration) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                for (VisitedCluster clusterObject : clusterList) {
                    s.bindString(1, clusterObject.getVisitedClusterId());
                    s.bindString(2, clusterObject.getClusterLabel());
                    s.bindDouble(3, clusterObject.getLatitude());
                    s.bindDouble(4, clusterObject.getLongitude());
                    s.bindLong(5, clusterObject.getStartTime());
                    s.bindLong(6, clusterObject.getEndTime());
                    s.bindLong(7, clusterObject.getOffset());
                    // Stored by enum name, which getVisitedClusters matches in its first query and
                    // turns back into the enum with valueOf.
                    s.bindString(8, clusterObject.getVisitedClusterType().name());
                    s.bindString(9, jConverter.toJson(clusterObject.getClusterTags(), stringType));
                    s.bindString(10, jConverter.toJson(clusterObject.getJourneyEvents(), type));
                    s.bindLong(11, clusterObject.getDuration());

                    s.executeInsert();
                    s.clearBindings();
                }

                // Set the transaction to success.
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // failures are ignored
        }  catch (SQLException e) {
            // failures are ignored
        }  catch (Exception e) {
            // failures are ignored
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    // Fetch all clusters ending at or after the end of the latest visited cluster

    public List<VisitedCluster> getVisitedClusters() {
        // Finds the latest end time among VISITED clusters, then returns every cluster of any type
        // ending at or after it, earliest end first. Example: VISITED rows ending at 100 and 250
        // plus another row ending at 300 return the row ending at 250 and the one at 300. With no
        // VISITED row the list stays empty.
        Cursor cursor = null; // be sure to clean up!
        List<VisitedCluster> visitedClusters = new ArrayList<>();
        try {
            openReadableDatabase();
            if (database.isOpen()) {
                // get visited cluster first and get its end time
                cursor = database.query("visited_cluster_table",
                        columns,
                        "visited_cluster_type LIKE ?",
                        new String[]{VisitedCluster.VisitedClusterType.VISITED.name()},
                        null,
                        null,
                        "end DESC",
                        "1");

                if (cursor.moveToFirst()) {
                    // use end time of the visited cluster as a starting point
                    long newerThanTime = cursor.getLong(6);
                    // The first cursor is closed here because the same variable is reused for the
                    // second query.
                    cursor.close();

                    // get clusters
                    cursor = database.query("visited_cluster_table",
                            columns,
                            "end >= ?",
                            new String[]{Long.toString(newerThanTime)},
                            null,
                            null,
                            "end ASC");
                    Gson jConverter = new Gson();
                    Type type = new TypeToken<List<JourneyEvent>>(){}.getType();
                    Type stringType = new TypeToken<List<String>>(){}.getType();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The constructor takes duration (column 11) before offset (column 7), so
                        // the argument order differs from the column order.
                        VisitedCluster visitedCluster = new VisitedCluster(
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getDouble(3),
                                cursor.getDouble(4),
                                cursor.getLong(5),
                                cursor.getLong(6),
                                cursor.getLong(11),
                                cursor.getLong(7));
                        // A stored type name that matches no constant makes valueOf throw, and the
                        // catch below then returns the clusters built so far.
                        visitedCluster.setVisitedClusterType(VisitedCluster.VisitedClusterType.valueOf(cursor.getString(8)));
                        visitedCluster.setJourneyEvents((List) jConverter.fromJson(cursor.getString(10),type));
                        visitedCluster.setClusterTags((List) jConverter.fromJson(cursor.getString(9),stringType));
                        visitedClusters.add(visitedCluster);
                        cursor.moveToNext();
                    }
                }
                // Reached with the first cursor still open when no VISITED row was found, or with
                // the second cursor after the loop.
                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }
        } catch (IllegalStateException e) {
            // failures are ignored; whatever was read is returned
        } catch (SQLException e) {
            // failures are ignored; whatever was read is returned
        } catch (Exception e) {
            // failures are ignored; whatever was read is returned
        } finally {
            // No transaction is begun in this method, so the finally only closes the handle.
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return visitedClusters;
    }

    /**
     * Deletes clusters whose start is strictly before the threshold: with 1000, a cluster starting
     * at 999 goes and one starting at 1000 stays. Returns the deleted count, or 0 when opening or
     * deleting fails, in which case the transaction rolls back.
     */
    public int deleteClustersBefore(long timestampThreshold) {
        System.nanoTime();

        int deletedRows = 0;

        try {
            openWritableDatabase();
            if (database.isOpen()) {
                database.beginTransaction();

                // The threshold is a long, so concatenation puts only digits, with at most a
                // leading minus, into the SQL.
                String whereClause = "start"+" < "+timestampThreshold;

                deletedRows = database.delete("visited_cluster_table",
                        whereClause,
                        null);

                // Set the transaction to success.
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // failures are ignored; the count stays as it is
        } catch (SQLException e) {
            // failures are ignored; the count stays as it is
        } catch (Exception e) {
            // failures are ignored; the count stays as it is
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return deletedRows;
    }

    // Generic open and close methods.

    public void openReadableDatabase() {
            // Both open methods use the same cached key and store their handle in the shared
            // database field.
            database = getReadableDatabase(key);
    }

    public void openWritableDatabase() {
            database = getWritableDatabase(key);
    }

    /**
     * Closes only the handle from the most recent open.
     */
    @Override
    public void close() {
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // start and end are the columns the queries filter and sort on; tags and journey events
        // hold the JSON text written by insertClusters.
        db.execSQL("create table " + "visited_cluster_table" + "("
                + "_id integer primary key autoincrement, "
                + "visited_cluster_id text not null, "
                + "visited_cluster_label text not null, "
                + "latitude real not null, "
                + "longitude real not null, "
                + "start integer default 0, "
                + "end integer default 0, "
                + "offset integer default 0, "
                + "visited_cluster_type text not null, "
                + "visited_cluster_tags text not null, "
                + "journey_events text not null, "
                + "duration integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored clusters and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS visited_cluster_table");
        onCreate(db);
    }

}
