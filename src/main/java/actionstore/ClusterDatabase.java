/*
 * Persists Cluster objects in one SQLCipher-encrypted table, cluster_cvc_table, with one row per
 * cluster and its points and tags stored as Gson JSON text. Each query and update method runs the
 * same cycle: it opens the shared database field with the owner id as passphrase, does its work
 * (writes inside one transaction), drops any exception, and closes the connection in finally.
 * Callers therefore need no open or close step of their own, and on failure they get a default
 * result (0, false, null, or the list built so far) instead of an exception.
 */
package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.reflect.TypeToken;
import common.StringUtils;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import security.KeyProvider;
import com.google.gson.Gson;

/**
 * Each instance holds one connection in the database field, which every open call replaces and
 * close releases.
 */
public class ClusterDatabase extends SQLiteOpenHelper {
    /**
     * The order matters: the readers fetch by position, reading label from index 1, points from 3,
     * type from 4, visit count from 5 and tags from 6.
     */
    public static final String[] columns = {"_id", "cluster_label", "point_count",
            "points", "cluster_type", "cluster_visit_count",
            "cluster_tags", "sl_queued", "sl_sent"};

    public final String tag = ClusterDatabase.class.getSimpleName();
    public final String ownerId;
    /**
     * Null until openReadable or openWritable runs; close dereferences it directly.
     */
    public SQLiteDatabase database;

    /**
     * Static, so the first constructor call sets it for the whole process and later instances
     * reuse it even if given another Context.
     */
    public static String sharedOwnerId;

    /**
     * Schema version 3 of the file cluster_cvc.db; raising this number triggers onUpgrade on the
     * next open.
     */
    public ClusterDatabase(Context context) {
        super(context, "cluster_cvc.db", null, 3);

        // load db owner id once and reuse it for every instance
        if (sharedOwnerId == null)
            sharedOwnerId = (String) KeyProvider.getKeys(context).first;
        ownerId = sharedOwnerId;
    }

    /**
     * Tracks the columns array. point_count, cluster_visit_count, sl_queued and sl_sent default to
     * 0, while label, points, type and tags must be non-null.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String clusterCVCTableSQL = "create table cluster_cvc_table(_id integer primary key autoincrement, cluster_label text not null, point_count integer default 0, points text not null, cluster_type text not null, cluster_visit_count integer default 0, cluster_tags text not null, sl_queued integer default 0, sl_sent integer default 0);";

        db.execSQL(clusterCVCTableSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and rebuilds it empty, so every stored cluster is lost on a
        // version change.
        db.execSQL("DROP TABLE IF EXISTS cluster_cvc_table");
        onCreate(db);
    }

    /**
     * With SQLCipher the string passed here is the passphrase that decrypts the file, so every
     * open must use the same ownerId.
     */
    public void openReadable() {
        // open db connection
        database = getReadableDatabase(ownerId);
    }

    public void openWritable() {
        // open db connection
        database = getWritableDatabase(ownerId);
    }

    /**
     * Overrides the helper's close to close only the connection last stored by an open call.
     */
    @Override
    public void close() {
        database.close();
    }

    /**
     * Returns the table's row count, or 0 if the open or the count fails.
     */
    public long getClusterCount() {
        long count = 0;
        try {
            openReadable();
            if (database.isOpen()) {

                // count row
                count = DatabaseUtils.queryNumEntries(database, "cluster_cvc_table");
            }
        } catch(IllegalStateException ex) {
        } catch(SQLException ex) {
        } catch(Exception ex) {
        } finally {
            try {
                if (database.isOpen())
                    close();
            } catch (Exception ignore) {
            }
        }

        return count;
    }

    /**
     * True once the delete statement runs, even when the table was already empty; false if opening
     * or deleting throws.
     */
    public boolean clearClusters() {
        boolean result = false;
        try {
            openWritable();
            if (database.isOpen()) {
                // delete all rows
                database.delete("cluster_cvc_table", null, null);
                result = true;
            }
        } catch (IllegalStateException ex) {
        } catch (SQLException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    close();
                }
            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * Inserts every cluster in one transaction and returns the table's total row count afterwards,
     * not the number added. For example, 5 existing rows plus 3 clusters gives 8. If any insert
     * throws, count stays 0 and the whole batch is rolled back.
     */
    public long insertClusters(List<Cluster> clusters) {
        long count = 0;
        try {
            openWritable();
            if (database.isOpen()) {
                database.beginTransaction();

                String sql = "insert into cluster_cvc_table (cluster_label, point_count, points, cluster_type, cluster_visit_count, cluster_tags, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?)";

                SQLiteStatement statement = database.compileStatement(sql);
                Gson jsonConverter = new Gson();
                Type setOfPointType = new TypeToken<Set<Point>>() {}.getType();
                Type listOfStringType = new TypeToken<List<String>>() {}.getType();

                for (Cluster cluster : clusters) {

                    statement.bindString(1, cluster.getLabel());
                    // Counts are bound as doubles into INTEGER columns; SQLite's integer affinity
                    // stores whole values such as 12.0 as the integer 12.
                    statement.bindDouble(2, cluster.getPointsCount());
                    statement.bindString(3, jsonConverter.toJson(cluster.getPoints(), setOfPointType));
                    statement.bindString(4, cluster.getType().name());
                    statement.bindDouble(5, cluster.getVisitCount());
                    statement.bindString(6, jsonConverter.toJson(cluster.getTags(), listOfStringType));
                    // New rows always start with both sl flags at 0.
                    statement.bindDouble(7, 0);
                    statement.bindDouble(8, 0);

                    statement.executeInsert();
                    // Resets the compiled statement's parameters before it is reused for the next
                    // cluster.
                    statement.clearBindings();
                }

                database.setTransactionSuccessful();

                // Runs inside the still-open transaction, so it already counts the rows just
                // inserted.
                count = DatabaseUtils.queryNumEntries(database, "cluster_cvc_table");
            }
        } catch(IllegalStateException ex) {
        } catch(SQLException ex) {
        } catch(Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    // Commits only if setTransactionSuccessful was reached; otherwise it rolls
                    // back every insert.
                    database.endTransaction();
                    close();
                }
            } catch (Exception ignore) {
            }
        }

        return count;
    }

    /**
     * Each map key is a cluster label and its value replaces, not adds to, the stored visit count.
     * Keys that match no row change nothing. All updates commit together or not at all.
     */
    public void updateVisitCounts(Map<String, Integer> visitCountMap) {
        try {
            openWritable();
            if (database.isOpen()) {
                database.beginTransaction();

                // LIKE with no wildcard matches labels equal to the key ignoring ASCII case in
                // SQLite, so "Home" and "home" hit the same rows; a % or _ inside a key acts as a
                // pattern.
                String whereClause = "cluster_label LIKE ?";
                for(Map.Entry<String, Integer> entry : visitCountMap.entrySet()) {

                    ContentValues values = new ContentValues();
                    values.put("cluster_visit_count", entry.getValue());

                    String[] whereClauseArgs = {entry.getKey()};
                    database.update("cluster_cvc_table", values, whereClause, whereClauseArgs);
                }

                database.setTransactionSuccessful();
            }
        } catch(IllegalStateException ex) {
        } catch(SQLException ex) {
        } catch(Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * For each pair, first is the label and second the tag list, written as a JSON array that
     * replaces the stored tags of every matching row, all in one transaction.
     */
    public void updateTags(List<Pair<String, List<String>>> clusterTagsList) {
        try {
            openWritable();
            if (database.isOpen()) {
                database.beginTransaction();

                Gson jsonConverter = new Gson();
                Type listOfStringType = new TypeToken<List<String>>() {}.getType();
                String whereClause = "cluster_label LIKE ?";
                for(Pair<String, List<String>> pair : clusterTagsList) {

                    ContentValues values = new ContentValues();
                    values.put("cluster_tags", jsonConverter.toJson(pair.second, listOfStringType));

                    String[] whereClauseArgs = {pair.first};
                    database.update("cluster_cvc_table", values, whereClause, whereClauseArgs);
                }

                database.setTransactionSuccessful();
            }
        } catch(IllegalStateException ex) {
        } catch(SQLException ex) {
        } catch(Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Exchanges two labels across all rows. Equal non-empty labels return 0 without touching the
     * database; any other input, including empty labels, goes through the three renames.
     */
    public int swapLabels(String labelFrom, String labelTo) {
        if (StringUtils.isNotEmpty(labelFrom) && StringUtils.isNotEmpty(labelTo)) {
            if (labelFrom.equals(labelTo)) {
                return 0;
            }
        }

        // Ends up as the row count of the A-to-B rename, since that second update overwrites the
        // first assignment.
        int result = 0;
        try {
            openWritable();
            if (database.isOpen()) {
                database.beginTransaction();

                // the column and value that needs to update clusters
                String whereClause = "cluster_label LIKE ?";
                ContentValues values;
                String[] whereClauseArgs;
                String uuidStr;

                String clusterLabelA = labelFrom;
                String clusterLabelB = labelTo;

                // make uuid out of clusterLabelB so that when we swap clusterLabelA to clusterLabelB
                // the uuid(as label) won't be updated
                values = new ContentValues();
                // Rows labelled B first get a random UUID label. This keeps them apart from the
                // rows about to be renamed from A to B; the last step renames them to A.
                uuidStr = UUID.randomUUID().toString();
                values.put("cluster_label", uuidStr);
                whereClauseArgs = new String[]{clusterLabelB};
                result = database.update("cluster_cvc_table", values, whereClause, whereClauseArgs);

                // make clusterLabelA to clusterLabelB without problem as clusterLabelB are all swapped to some uuid
                values = new ContentValues();
                values.put("cluster_label", clusterLabelB);
                whereClauseArgs = new String[]{clusterLabelA};
                // Trace with A = "home" and B = "work": the work rows became the UUID, the home
                // rows now become work, and the last step turns the UUID rows into home.
                result = database.update("cluster_cvc_table", values, whereClause, whereClauseArgs);

                // make the former clusterLabelB rows (now the uuid) clusterLabelA
                values = new ContentValues();
                values.put("cluster_label", clusterLabelA);
                whereClauseArgs = new String[]{uuidStr};
                database.update("cluster_cvc_table", values, whereClause, whereClauseArgs);

                // All renames commit together; if a later one fails, the earlier ones are rolled back too.
                database.setTransactionSuccessful();
            }
        } catch(IllegalStateException ex) {
        } catch(SQLException ex) {
        } catch (Exception ex){
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * Returns clusters whose stored type name matches the given enum's name, largest point_count
     * first; an empty list if none match or the query fails.
     */
    public List<Cluster> getClustersByType(Cluster.ClusterType type) {
        List<Cluster> clusters = androidx.appcompat.widget.c_2.m();
        try {
            openReadable();
            if (database.isOpen()) {
                String selection = "cluster_type LIKE ?";
                String[] selectionArgs = { type.name() };
                String sortOrder = "point_count DESC";

                Cursor cursor = database.query("cluster_cvc_table", columns, selection,
                        selectionArgs, null, null, sortOrder);

                Gson jsonConverter = new Gson();
                Type setOfPointType = new TypeToken<Set<Point>>() {}.getType();
                Type listOfStringType = new TypeToken<List<String>>() {}.getType();

                // If a row fails to parse, the loop stops and the clusters already added are still
                // returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String label = cursor.getString(1);
                    Set<Point> points = jsonConverter.fromJson(cursor.getString(3), setOfPointType);

                    // The type column holds ClusterType.name(), as written by insertClusters, so
                    // valueOf restores the same constant.
                    Cluster.ClusterType ClusterType = Cluster.ClusterType.valueOf(cursor.getString(4));
                    int visitCount = cursor.getInt(5);
                    List<String> tags = jsonConverter.fromJson(cursor.getString(6), listOfStringType);

                    Cluster cluster = new Cluster(label, points, ClusterType, visitCount, tags);
                    clusters.add(cluster);

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (IllegalStateException ex) {
        } catch (SQLException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen())
                    close();
            } catch (Exception ignore) {
            }
        }

        return clusters;
    }

    /**
     * Same row decoding as getClustersByType, with no filter, so every row is returned, largest
     * point_count first.
     */
    public List<Cluster> getAllClusters() {
        List<Cluster> clusters = androidx.appcompat.widget.c_2.m();
        try {
            openReadable();
            if (database.isOpen()) {
                String mySelection = null;
                String[] mySelectionArgs = null;
                String myOrderBy = "point_count DESC";

                Cursor cursor = database.query("cluster_cvc_table", columns, mySelection,
                        mySelectionArgs, null, null, myOrderBy);

                Gson jsonConverter = new Gson();
                Type setOfPointType = new TypeToken<Set<Point>>() {}.getType();
                Type listOfStringType = new TypeToken<List<String>>() {}.getType();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String label = cursor.getString(1);
                    Set<Point> points = jsonConverter.fromJson(cursor.getString(3), setOfPointType);

                    Cluster.ClusterType ClusterType = Cluster.ClusterType.valueOf(cursor.getString(4));
                    int visitCount = cursor.getInt(5);
                    List<String> tags = jsonConverter.fromJson(cursor.getString(6), listOfStringType);

                    Cluster cluster = new Cluster(label, points, ClusterType, visitCount, tags);
                    clusters.add(cluster);

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (IllegalStateException ex) {
        } catch (SQLException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen())
                    close();
            } catch (Exception ignore) {
            }
        }

        return clusters;
    }

    /**
     * Returns the first row labelled home (case-insensitive), or null if none exists or the query
     * fails.
     */
    public Cluster getHomeCluster() {
        Cluster homeCluster = null;
        try {
            openReadable();
            if (database.isOpen()) {
                String selection = "cluster_label LIKE ?";
                String[] selectionArgs = { "home" };
                String sortOrder = null;
                // With no sort order, which row is returned when several match is left to SQLite.
                String limit = "1";

                Cursor cursor = database.query("cluster_cvc_table", columns, selection,
                        selectionArgs, null, null, sortOrder, limit);

                Gson jsonConverter = new Gson();
                Type setOfPointType = new TypeToken<Set<Point>>() {}.getType();
                Type listOfStringType = new TypeToken<List<String>>() {}.getType();

                // moveToFirst is false on an empty cursor, leaving homeCluster null.
                if (cursor.moveToFirst()) {
                    String label = cursor.getString(1);
                    Set<Point> points = jsonConverter.fromJson(cursor.getString(3), setOfPointType);

                    Cluster.ClusterType clusterType = Cluster.ClusterType.valueOf(cursor.getString(4));
                    int visitCount = cursor.getInt(5);
                    List<String> tags = jsonConverter.fromJson(cursor.getString(6), listOfStringType);

                    homeCluster = new Cluster(label, points, clusterType, visitCount, tags);
                }

                cursor.close();
            }
        } catch (IllegalStateException ex) {
        } catch (SQLException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen())
                    close();
            } catch (Exception ignore) {
            }
        }


        return homeCluster;
    }
}
