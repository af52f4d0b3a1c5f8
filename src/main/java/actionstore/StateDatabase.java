/*
 * Keeps records in an encrypted SQLite table and moves each one through a send lifecycle tracked
 * by two flags, sl_queued and sl_sent. insertStates adds rows with both flags at 0.
 * fetchPendingStates reads every row still at 0/0 and sets sl_queued to 1 in the same transaction.
 * markStatesSent later clears sl_queued and sets sl_sent for the given state IDs. Each public
 * method opens the database with the cached key, works inside a transaction, swallows any
 * exception and closes the handle in finally, so a failed call rolls its changes back and returns
 * its default or partial result.
 */
package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.application.model.ContainerState;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import security.KeyProvider;

public class StateDatabase extends SQLiteOpenHelper {
    public final String tag = StateDatabase.class.getSimpleName();
    /**
     * Column order matches the indexes read in fetchPendingStates: index 0 is _id and is never
     * read back, then 1 is state_id through 6 offset, so reordering this array breaks those reads.
     */
    public static final String[] columns = {
            "_id",
            "state_id",
            "type",
            "state",
            "meta",
            "timestamp",
            "offset",
            "sl_queued",
            "sl_sent"
    };
    /**
     * Shared by every instance: the first constructor fetches the key from KeyProvider and later
     * instances reuse it without asking again.
     */
    public static String cachedKey;

    /**
     * Handle from the last openDatabase call; each method reassigns it and close() closes it.
     */
    public SQLiteDatabase database;
    public final String key;

    public StateDatabase(Context context) {
        super(context, "norrilor_state.db", null, 1);
        // Only the first element of the returned key pair is used as the database passphrase.
        if (cachedKey == null) {
            this.key = (String)KeyProvider.getKeyPair(context).first;
            cachedKey = key;
        } else {
            this.key = cachedKey;
        }
        context.getDatabasePath("norrilor_state.db").getPath();
    }

    // Sets the sent flag of all states with the given state IDs to sentToServerLayer
    // and clears their queued flag
    //
    // Returns the number of updated states
    public final int markStatesSent(List<RetrofitState> states, boolean sentToServerLayer){
        // For a row fetched as queued 1 and sent 0, passing true leaves it at 0 and 1 so it is
        // never fetched again, while false leaves it at 0 and 0 so the next fetchPendingStates
        // picks it up again.
        System.nanoTime();
        int markedSentCount = 0;

        try {
            openDatabase();
            if(database.isOpen()) {
                database.beginTransaction();
                    int batchSize = states.size();
                    // Builds one placeholder per state, e.g. three states give state_id IN
                    // (?,?,?), and the IDs are bound in list order so no ID enters the SQL text.
                    String clauses = String.format("state_id IN (%s)", TextUtils.join(",", Collections.nCopies(batchSize, "?")));
                    String[] whereArgs = new String[batchSize];
                    for(int i = 0; i < batchSize; i++){
                        whereArgs[i] = states.get(i).getStateId();
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("sl_queued", 0);
                    cv.put("sl_sent", sentToServerLayer ? 1 : 0);
                    // update counts rows changed, not list entries: a repeated ID counts its row
                    // once, an unknown ID counts nothing, and an ID shared by several rows counts
                    // each of them.
                    markedSentCount = database.update(
                            "norrilor_state_table",
                            cv,
                            clauses,
                            whereArgs
                    );

                database.setTransactionSuccessful();
            }
        } catch(IllegalStateException e) {
            // failures are ignored; the count stays as it is
        } catch (SQLException e) {
            // failures are ignored; the count stays as it is
        } catch (Exception e) {
            // failures are ignored; the count stays as it is
        } finally {
            // Ending the transaction without a prior setTransactionSuccessful rolls the update
            // back, so after an exception the flags stay as they were.
            try {
                if(database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // ignored
            }
        }

        return markedSentCount;
    }

    /**
     * Inserts each state with both flags at 0 so fetchPendingStates will pick it up. The result is
     * the table's total row count after the inserts, not the number inserted: 5 existing rows plus
     * 3 new ones return 8, and any failure returns 0 with all inserts rolled back.
     */
    public long insertStates(List<ContainerState> states) {
        System.nanoTime();
        long rowCount = 0;

        try {
            openDatabase();
            if(database.isOpen()) {
                database.beginTransaction();
                // Compiled once and reused per row; clearBindings resets the parameters before the
                // next state is bound.
                SQLiteStatement s = database.compileStatement("insert into norrilor_state_table (state_id, type, state, meta, timestamp, offset, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?)");
                for (ContainerState state : states){
                    s.bindString(1, state.getStateId());
                    s.bindString(2, state.getType());
                    // The boolean is stored as 1 or 0 and read back by comparing with 1.
                    s.bindLong(3, state.isState() ? 1 : 0);
                    s.bindString(4, state.getMeta());
                    s.bindLong(5, state.getTimestamp());
                    s.bindLong(6, state.getOffset());
                    s.bindDouble(7, 0);
                    s.bindDouble(8, 0);

                    s.executeInsert();
                    s.clearBindings();
                }

                database.setTransactionSuccessful();
                // Counted while the transaction is still open on this connection, so the new rows
                // are included.
                rowCount = DatabaseUtils.queryNumEntries(database, "norrilor_state_table");
            }
        } catch(IllegalStateException e) {
            // failures are ignored; the row count stays as it is
        } catch (SQLException e) {
            // failures are ignored; the row count stays as it is
        } catch (Exception e) {
            // failures are ignored; the row count stays as it is
        } finally {
            try {
                if(database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // ignored
            }
        }

        return rowCount;
    }

    /**
     * Returns every pending row as a RetrofitState and marks the same rows queued, so a second
     * call does not return them again until markStatesSent resets them.
     */
    public List<RetrofitState> fetchPendingStates(){
        List<RetrofitState> populatedStates = new ArrayList<>();

        try {
            openDatabase();
            if(database.isOpen()) {
                database.beginTransaction();
                Cursor cursor = database.query("norrilor_state_table",
                        columns,
                        "sl_queued = 0 AND sl_sent = 0",
                        null,
                        null,
                        null,
                        null
                );

                // An empty result leaves the cursor after the last row at once, giving an empty
                // list.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    ContainerState state = new ContainerState();

                    state.setStateId(cursor.getString(1));
                    state.setType(cursor.getString(2));
                    state.setState(cursor.getInt(3) == 1);
                    state.setMeta(cursor.getString(4));
                    state.setTimestamp(cursor.getLong(5));
                    state.setOffset(cursor.getLong(6));

                    populatedStates.add(new RetrofitState(state));

                    cursor.moveToNext();
                }

                cursor.close();

                // Mark all fetched states as queuedForSending
                ContentValues cv = new ContentValues();
                cv.put("sl_queued", 1);
                // Uses the same filter as the query inside the same transaction, so the rows
                // marked queued are the ones just read.
                database.update(
                        "norrilor_state_table",
                        cv,
                        "sl_queued = 0 AND sl_sent = 0",
                        null
                );

                database.setTransactionSuccessful();
            }
        } catch(IllegalStateException e) {
            // failures are ignored; whatever was read is returned
        } catch (SQLException e) {
            // failures are ignored; whatever was read is returned
        } catch (Exception e) {
            // failures are ignored; whatever was read is returned
        } finally {
            // If the update failed, ending without success rolls it back, so rows already added to
            // the list stay pending and will be fetched again.
            try {
                if(database.isOpen()) {
                    database.endTransaction();
                    close();
                }
            } catch (Exception e) {
                // ignored
            }
        }

        return populatedStates;
    }

    /**
     * Opens or creates the encrypted file with the cached key; onCreate or onUpgrade run here when
     * needed.
     */
    public void openDatabase() {
        database = getWritableDatabase(key);
    }

    /**
     * Closes only the handle from the last open; each public method calls it from its finally
     * block.
     */
    @Override
    public void close() {
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New rows start with sl_queued and sl_sent at 0, the combination fetchPendingStates
        // selects.
        db.execSQL("create table " + "norrilor_state_table" + "(" +
                "_id integer primary key autoincrement, " +
                "state_id text not null, " +
                "type text not null, " +
                "state integer default 0, " +
                "meta text not null, " +
                "timestamp integer default 0, " +
                "offset integer default 0, " +
                "sl_queued integer default 0, " + // 1 == has been queued for sending, 0 otherwise
                "sl_sent integer default 0" + // 1 == marked as sent, 0 otherwise
				");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all stored states and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS norrilor_state_table");
        onCreate(db);
    }
}
