/*
 * Keeps a log of screen sessions in an encrypted SQLCipher table and moves each row between
 * unsent, queued and sent states. Rows enter through insertSession with both flags at 0.
 * takeUnsentSessions returns them oldest first and flags them queued. markSessionsSent or
 * setSessionsSent then clear the queued flag and set the sent flag from their argument, so passing
 * false returns rows to the unsent pool for the next take. Each data method calls openDatabase to
 * put a writable connection into the shared database field and closes it before returning.
 */
package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.application.model.ContainerSession;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.appcompat.widget.c_2;
import common.DebugFlags;
import security.KeyProvider;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class SessionDatabase extends SQLiteOpenHelper {
    /**
     * Column order matters because takeUnsentSessions reads cursor positions 1 to 7 by index, so
     * session_id must stay at 1 and offset at 7. The two flag columns at 8 and 9 are queried but
     * never read.
     */
    public static final String[] columns = {"_id", "session_id", "activity_name", "fragment_name", "activity_hash", "started", "timestamp", "offset", "sl_queued", "sl_sent"};
    // Key shared by every instance once it has been loaded
    public static String cachedKey;
    /**
     * Passphrase handed to getWritableDatabase on every open; it is either loaded fresh in the
     * constructor or copied from cachedKey.
     */
    public final String databaseKey;
    /**
     * Connection shared by all the data methods; openDatabase replaces it on each call and close
     * closes it, so a method must call openDatabase before touching it.
     */
    public SQLiteDatabase database;
    public final String tag = SessionDatabase.class.getSimpleName();

    public SessionDatabase(Context context) {
        // Schema version 2: when the stored file has a lower version, the helper runs onUpgrade,
        // which drops the table.
        super(context, "norrilor_session.db", (SQLiteDatabase.CursorFactory) null, 2);
        int level = DebugFlags.level;
        // Only the first instance in the process asks KeyProvider, taking the first element of the
        // returned pair as the key. Later instances reuse cachedKey and skip the lookup even when
        // given a different context.
        if (cachedKey == null) {
            String str = (String) KeyProvider.getKeyPair(context).first;
            cachedKey = str;
            this.databaseKey = str;
        } else {
            this.databaseKey = cachedKey;
        }
        context.getDatabasePath("norrilor_session.db").getPath();
    }

    /**
     * Updates every row whose session_id matches one of the given sessions and returns how many
     * rows changed. With sent true the rows leave the queue as sent; with false they return to
     * sl_queued = 0 and sl_sent = 0, so the next takeUnsentSessions picks them up again.
     */
    public final int markSessionsSent(List<ContainerSession> list, boolean sent) {
        int level = DebugFlags.level;
        System.nanoTime();
        int updated = 0;
        try {
            openDatabase();
            if (this.database.isOpen()) {
                this.database.beginTransaction();
                int size = list.size();
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append("session_id IN (");
                // One placeholder per session keeps the ids bound rather than spliced into the
                // SQL; for three sessions the selection becomes "session_id IN (?,?,?)" and
                // selectionArgs holds the three ids in list order.
                selectionBuilder.append(TextUtils.join(",", Collections.nCopies(size, "?")));
                selectionBuilder.append(")");
                String selection = selectionBuilder.toString();
                String[] selectionArgs = new String[size];
                int i = 0;
                while (i < size) {
                    selectionArgs[i] = list.get(i).getSessionId();
                    i++;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("sl_queued", Integer.valueOf(0));
                contentValues.put("sl_sent", Integer.valueOf(sent ? 1 : 0));
                updated = this.database.update("norrilor_session_table", contentValues, selection, selectionArgs);
                // Marks the transaction to commit; if any earlier step throws, the endTransaction
                // call in a catch block rolls the update back instead.
                this.database.setTransactionSuccessful();
            }
            // The normal path commits and closes here; the isOpen check keeps endTransaction from
            // running when no transaction was begun.
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (IllegalStateException e) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (SQLException e) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (Throwable th) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
            throw th;
        }
        return updated;
    }

    /**
     * Obtains a writable handle to the encrypted file using the stored passphrase; every data
     * method calls this first.
     */
    public void openDatabase() {
        int level = DebugFlags.level;
        this.database = getWritableDatabase(this.databaseKey);
    }

    // Returns the sessions not yet queued or sent and marks them as queued
    public final List<ContainerSession> takeUnsentSessions() {
        int level = DebugFlags.level;
        ArrayList<ContainerSession> sessions = c_2.m();
        try {
            openDatabase();
            if (this.database.isOpen()) {
                this.database.beginTransaction();
                // Selects only rows that are neither queued nor sent, oldest timestamp first, so
                // callers get sessions in recorded order.
                Cursor cursor = this.database.query("norrilor_session_table", columns, "sl_queued = 0 AND sl_sent = 0", null, null, null, "timestamp ASC");
                // On an empty result the cursor is already after the last row, so the loop is
                // skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ContainerSession containerSession = new ContainerSession();
                    containerSession.setSessionId(cursor.getString(1));
                    containerSession.setActivityName(cursor.getString(2));
                    containerSession.setFragmentName(cursor.getString(3));
                    containerSession.setActivityHash(cursor.getInt(4));
                    // started is stored as an integer, and only 1 reads back as true.
                    containerSession.setStarted(cursor.getInt(5) == 1);
                    containerSession.setTimestamp(cursor.getLong(6));
                    containerSession.setOffset(cursor.getLong(7));
                    sessions.add(containerSession);
                    cursor.moveToNext();
                }
                cursor.close();
                ContentValues contentValues = new ContentValues();
                contentValues.put("sl_queued", Integer.valueOf(1));
                // Repeats the same filter inside the same transaction, so the rows flagged queued
                // are exactly those just read, and a second call returns nothing for them until
                // they are marked.
                this.database.update("norrilor_session_table", contentValues, "sl_queued = 0 AND sl_sent = 0", null);
                this.database.setTransactionSuccessful();
            }
            // If an error strikes after some rows were read, those rows are still returned while
            // the queued flag is rolled back, so they stay unsent and will be returned again.
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (IllegalStateException e) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (SQLException e) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (Throwable th) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
            throw th;
        }
        return sessions;
    }

    @Override
    public void close() {
        int level = DebugFlags.level;
        this.database.close();
    }

    /**
     * Inserts one session with both flags at 0 and returns the table's total row count after the
     * insert, not the new row id. Inserting into a table of 4 rows returns 5; if the insert fails,
     * the error is swallowed and 0 is returned.
     */
    public long insertSession(ContainerSession containerSession) {
        int level = DebugFlags.level;
        System.nanoTime();
        long count = 0;
        try {
            openDatabase();
            if (this.database.isOpen()) {
                SQLiteStatement compileStatement = this.database.compileStatement("insert into norrilor_session_table (session_id, activity_name, fragment_name, activity_hash, started, timestamp, offset, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                compileStatement.bindString(1, containerSession.getSessionId());
                compileStatement.bindString(2, containerSession.getActivityName());
                compileStatement.bindString(3, containerSession.getFragmentName());
                compileStatement.bindLong(4, (long) containerSession.getActivityHash());
                compileStatement.bindLong(5, containerSession.isStarted() ? 1 : 0);
                compileStatement.bindLong(6, containerSession.getTimestamp());
                compileStatement.bindLong(7, containerSession.getOffset());
                // The flags are bound as 0.0, but the integer affinity of sl_queued and sl_sent
                // stores that as integer 0, so the new row matches the unsent filter in
                // takeUnsentSessions.
                compileStatement.bindDouble(8, 0);
                compileStatement.bindDouble(9, 0);
                compileStatement.executeInsert();
                count = DatabaseUtils.queryNumEntries(this.database, "norrilor_session_table");
            }
            // No transaction is open in this method, so cleanup only closes the connection.
            try {
                if (this.database.isOpen()) {
                    close();
                }
                return count;
            } catch (Exception ignored) {
                return count;
            }
        } catch (IllegalStateException e) {
            try {
                if (this.database.isOpen()) {
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (SQLException e) {
            try {
                if (this.database.isOpen()) {
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            try {
                if (this.database.isOpen()) {
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (Throwable th) {
            try {
                if (this.database.isOpen()) {
                    close();
                }
            } catch (Exception ignored) {
            }
            throw th;
        }
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        int level = DebugFlags.level;
        // The three text columns are NOT NULL, so a session lacking any of them cannot be
        // inserted; session_id is not unique, so one id may match several rows in the update
        // methods.
        db.execSQL("create table norrilor_session_table(_id integer primary key autoincrement, session_id text not null, activity_name text not null, fragment_name text not null, activity_hash integer default 0, started integer default 0, timestamp integer default 0, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int level = DebugFlags.level;
        // An upgrade discards every stored session, unsent ones included, and recreates the table
        // empty.
        db.execSQL("DROP TABLE IF EXISTS norrilor_session_table");
        onCreate(db);
    }

    /**
     * Works like markSessionsSent but is keyed by retrofit sessions, each contributing its start
     * and end ids. A list of two gives "session_id IN (?,?,?,?)" with arguments start1, end1,
     * start2, end2. The return value counts changed rows, not ids.
     */
    public final int setSessionsSent(List<RetrofitSession> list, boolean sent) {
        int level = DebugFlags.level;
        System.nanoTime();
        int updated = 0;
        try {
            openDatabase();
            if (this.database.isOpen()) {
                this.database.beginTransaction();
                // Each retrofit session covers both its start and its end session id
                ArrayList sessionIds = new ArrayList();
                for (RetrofitSession retrofitSession : list) {
                    sessionIds.add(retrofitSession.getSessionIdStart());
                    sessionIds.add(retrofitSession.getSessionIdEnd());
                }
                int size = sessionIds.size();
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append("session_id IN (");
                selectionBuilder.append(TextUtils.join(",", Collections.nCopies(size, "?")));
                selectionBuilder.append(")");
                String selection = selectionBuilder.toString();
                String[] selectionArgs = new String[size];
                int i = 0;
                while (i < size) {
                    // The id list is untyped, so each element is cast back to String for binding.
                    selectionArgs[i] = (String) sessionIds.get(i);
                    i++;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("sl_queued", Integer.valueOf(0));
                contentValues.put("sl_sent", Integer.valueOf(sent ? 1 : 0));
                updated = this.database.update("norrilor_session_table", contentValues, selection, selectionArgs);
                this.database.setTransactionSuccessful();
            }
            // Commits and closes on the normal path; the catch blocks below repeat the rollback
            // and close used by markSessionsSent and rethrow only Errors.
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (IllegalStateException e) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (SQLException e) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
        } catch (Throwable th) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    close();
                }
            } catch (Exception ignored) {
            }
            throw th;
        }
        return updated;
    }
}
