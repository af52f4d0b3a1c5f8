/*
 * Persists Haunt objects as JSON text in a single-column table of a SQLCipher-encrypted database,
 * and can wipe that table. Each call opens a writable connection with a key cached for the class,
 * swallows any exception, and closes the connection in finally.
 */
package actionstore;

import android.content.Context;

import com.norrilor.serendipity.internal.lifecycle.haunt.model.Haunt;

import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import security.KeyProvider;
import com.google.gson.Gson;

public class HauntDatabase extends SQLiteOpenHelper {

    public final String tag = HauntDatabase.class.getSimpleName();
    /**
     * Static, so KeyProvider is asked once and every later instance reuses the key.
     */
    public static String cachedKey;
    public final String key;
    public SQLiteDatabase database;

    public HauntDatabase(Context cxt) {
        super(cxt, "haunt_cvc.db", null, 1);

        /* Get our database encryption key, cached across instances */
        if (cachedKey == null) {
            cachedKey = (String) KeyProvider.getDatabaseKey(cxt).first;
        }
        key = cachedKey;

        cxt.getDatabasePath("haunt_cvc.db").getPath();
    }

    /**
     * Inserts all haunts in one transaction and returns the table's total row count, not the
     * number added, or 0 on failure.
     */
    public long insertHaunts(List<Haunt> haunts) {
        System.nanoTime();
        long entryCount = 0L;
        try {
            openWritable();
            if (database.isOpen()) {
                database.beginTransaction();
                SQLiteStatement stmt = database.compileStatement("insert into haunt_cvc_table (serialised) values (?)");
                Gson json = new Gson();
                for (Haunt h : haunts) {
                    // Gson serializes by the declared Haunt type, so each row holds one JSON
                    // object as text.
                    stmt.bindString(1, json.toJson(h, Haunt.class));
                    stmt.executeInsert();
                    stmt.clearBindings();
                }
                database.setTransactionSuccessful();
                entryCount = DatabaseUtils.queryNumEntries(database, "haunt_cvc_table");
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
        return entryCount;
    }

    /**
     * Deletes every row without a transaction. Returns true once the delete ran and false if
     * opening or deleting threw; the return inside try still passes through finally, which closes
     * the connection.
     */
    public boolean clearHaunts() {
        try {
            openWritable();
            if (database.isOpen()) {
                database.delete("haunt_cvc_table", null, null);
                return true;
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
        return false;
    }

    public void openWritable() {
        database = getWritableDatabase(key);
    }

    @Override
    public void close() {
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table haunt_cvc_table(" +
                "_id integer primary key autoincrement, " +
                "serialised text not null" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS haunt_cvc_table");
        // Upgrading discards all stored haunts and leaves an empty table.
        onCreate(db);
    }
}
