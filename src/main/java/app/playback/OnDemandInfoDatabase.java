/*
 * Persists the last playback position, duration and furthest position reached for each on-demand
 * URL or id, in one SQLite table keyed by that string. A shared instance comes from getInstance.
 * openDb must run before the read, write and reset methods, since they all use the database field
 * it fills, and closeDb clears that field again. Writes go through updateOnDemandInfo on a new
 * background thread, which reads the current row first so the stored furthest position never
 * decreases. Read failures are logged and yield null.
 */
package app.playback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.SdkHelpers;

import androidx.appcompat.widget.c_2;

import com.renvolia.framework.player.OnDemandInfo;

/**
 * Helper that stores the playback position of on demand items.
 *
 */
public class OnDemandInfoDatabase extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "on_demand_info";

    private static final String TABLE_ON_DEMAND_INFO = "on_demand_info";
    private static final String KEY_ON_DEMAND_URL = "on_demand_url";
    private static final String KEY_ON_DEMAND_POSITION = "on_demand_position";
    private static final String KEY_ON_DEMAND_DURATION = "on_demand_duration";
    private static final String KEY_ON_DEMAND_FURTHEST_POSITION = "on_demand_furthest_position";

    /**
     * Shared instance, created on the first getInstance call and reused afterwards with whatever
     * context was passed then.
     */
    public static OnDemandInfoDatabase instance;

    /**
     * Open handle, set by openDb and cleared by closeDb, and null at any other time.
     */
    public SQLiteDatabase database;

    public static OnDemandInfoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new OnDemandInfoDatabase(context);
        }

        return instance;
    }

    public OnDemandInfoDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void closeDb() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order url, position, duration, furthest position is what the readers'
        // index-based getters rely on.
        String CREATE_ON_DEMAND_INFO = "CREATE TABLE " + TABLE_ON_DEMAND_INFO + "("
                + KEY_ON_DEMAND_URL + " STRING PRIMARY KEY," + KEY_ON_DEMAND_POSITION + " INTEGER,"
                + KEY_ON_DEMAND_DURATION + " INTEGER," + KEY_ON_DEMAND_FURTHEST_POSITION + " INTEGER)";
        db.execSQL(CREATE_ON_DEMAND_INFO);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The library calls this only when the stored version is below 3. Databases at version 1
        // or 2 therefore gain the furthest column, appended last as index 3 with 0 for existing
        // rows, and keep their data. The drop-and-recreate branch runs only after DATABASE_VERSION
        // is raised past an old version above 2.
        if (oldVersion <= 2) {
            String CREATE_ON_DEMAND_INFO = "ALTER TABLE " + TABLE_ON_DEMAND_INFO + " ADD COLUMN "
                    + KEY_ON_DEMAND_FURTHEST_POSITION + " INTEGER DEFAULT 0";
            db.execSQL(CREATE_ON_DEMAND_INFO);
        } else {
            // Drop older table if existed
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ON_DEMAND_INFO);

            // Create tables again
            onCreate(db);
        }
    }

    /**
     * getWritableDatabase may run onCreate or onUpgrade the first time it is called; later calls
     * keep the existing handle.
     */
    public void openDb() {
        if (database == null) {
            database = this.getWritableDatabase();
        }
    }

    /**
     * Deletes every stored position by dropping and recreating the table, and requires an open
     * database.
     */
    public void reset() {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ON_DEMAND_INFO);

        // Create tables again
        onCreate(database);
    }

    public void updateOnDemandInfo(final String url, final int position, final int duration) {
        // The read and write run on a new thread for each call, so callers don't block, but calls
        // made close together may be written in any order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OnDemandInfo onDemandInfo = getOnDemandInfo(url);
                    // The row is keyed by url, and the insert with CONFLICT_REPLACE below
                    // overwrites any existing row for it.
                    ContentValues values = new ContentValues();
                    values.put(KEY_ON_DEMAND_URL, url);
                    values.put(KEY_ON_DEMAND_POSITION, position);
                    values.put(KEY_ON_DEMAND_DURATION, duration);
                    // Keeps the larger of the stored furthest position and the new position.
                    // Stored 120000 with position 90000 keeps 120000, position 150000 stores
                    // 150000, and with no row the position is stored.
                    if (onDemandInfo != null && position <= onDemandInfo.furthestPosition) {
                        values.put(KEY_ON_DEMAND_FURTHEST_POSITION, onDemandInfo.furthestPosition);
                    } else {
                        values.put(KEY_ON_DEMAND_FURTHEST_POSITION, position);
                    }

                    // Inserting Row
                    database.insertWithOnConflict(TABLE_ON_DEMAND_INFO, null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception ex) {
                    SdkHelpers.logErrorWithTrace(ex, c_2.k("Exception: "));
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the row for url, or null when no row exists or the query throws.
     */
    public OnDemandInfo getOnDemandInfo(String url) {
        try {
            Cursor cursor = database.query(TABLE_ON_DEMAND_INFO,
                    null,
                    KEY_ON_DEMAND_URL + " = ?",
                    new String[]{url},
                    null,
                    null,
                    null,
                    null);
            OnDemandInfo onDemandInfo = null;
            if (cursor.moveToFirst()) {
                onDemandInfo = new OnDemandInfo();
                onDemandInfo.id = cursor.getString(0);
                onDemandInfo.position = cursor.getInt(1);
                onDemandInfo.duration = cursor.getInt(2);
                onDemandInfo.furthestPosition = cursor.getInt(3);
            }
            cursor.close();
            return onDemandInfo;
        } catch (Exception ex) {
            SdkHelpers.logErrorWithTrace(ex, c_2.k("Exception: "));
        }

        return null;
    }

    public OnDemandInfo[] getOnDemandInfo() {
        OnDemandInfo[] onDemandInfoList = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_ON_DEMAND_INFO;
            Cursor cursor = database.rawQuery(selectQuery, null);
            // The array is sized to the row count, so an empty table gives an empty array rather
            // than null; null comes only from an exception.
            onDemandInfoList = new OnDemandInfo[cursor.getCount()];

            // Looping through all rows and adding to the array
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    onDemandInfoList[i] = new OnDemandInfo();
                    onDemandInfoList[i].id = cursor.getString(0);
                    onDemandInfoList[i].position = cursor.getInt(1);
                    onDemandInfoList[i].duration = cursor.getInt(2);
                    onDemandInfoList[i].furthestPosition = cursor.getInt(3);
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            SdkHelpers.logErrorWithTrace(ex, c_2.k("Exception: "));
            return null;
        }

        return onDemandInfoList;
    }
}
