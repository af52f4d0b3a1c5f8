/*
 * Stores per-user data in a local SQLite database: audible on-demand items in two tables with the
 * same column layout (listen later and continue listening, chosen per call by table name), and
 * subscribed show ids with the time they were added. Callers get the shared instance from
 * getUserInfoManager, which opens the writable handle that every query method uses through the db
 * field. Items are written by column name in addAudible but read back by column position in
 * populateAudible, so the column order from onCreate and the upgrade steps must match that read
 * order. Lists come back newest first by the stored timestamp.
 */
package com.bratebex.listen.model;

import app.util.SdkHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import app.media.Logger;

import org.json.JSONObject;

/**
 * Persist user specific information: Listen Later, Continue Listening and show subscriptions
 */
public class UserInfoManager extends SQLiteOpenHelper {
    private static final String TAG = "UserInfoManager";

    /**
     * Schema versions passed to SQLiteOpenHelper; onUpgrade picks its step by matching the stored
     * old version against these values.
     */
    private static final int DATABASE_VERSION_1_0 = 3;
    private static final int DATABASE_VERSION_1_1 = 4;
    private static final int DATABASE_VERSION_1_2 = 5;
    private static final int DATABASE_VERSION_1_3 = 6;

    /**
     * Current schema version given to the constructor; raising it makes the helper call onUpgrade
     * the next time the database is opened.
     */
    private static final int DATABASE_VERSION_1_4 = 7;

    // Database Name
    private static final String DATABASE_NAME = "bauer";

    // Table names
    public static final String TABLE_LISTEN_LATER = "listen_later";
    public static final String TABLE_SUBSCRIPTION = "subscription";
    public static final String TABLE_CONTINUE_LISTENING = "continue_listening";

    // Table Columns names
    public static final String KEY_SHOW_ID = "show_id";

    public static final String KEY_AUDIBLE_ID = "audible_id";
    public static final String KEY_AUDIBLE_TITLE = "audible_title";
    public static final String KEY_AUDIBLE_DESCRIPTION = "audible_description";
    public static final String KEY_AUDIBLE_HQ_URL = "audible_hq_url";
    public static final String KEY_AUDIBLE_LQ_URL = "audible_lq_url";
    public static final String KEY_AUDIBLE_IMAGE_URL = "audible_image_url";
    public static final String KEY_AUDIBLE_MIME_TYPE = "audible_mime_type";
    public static final String KEY_AUDIBLE_EXPIRY = "audible_expiry";
    public static final String KEY_AUDIBLE_PUBLISHED_AT = "audible_published_at";
    public static final String KEY_AUDIBLE_DURATION = "audible_duration";
    public static final String KEY_AUDIBLE_TYPE = "audible_type";
    public static final String KEY_AUDIBLE_TYPE_ID = "audible_type_id";
    public static final String KEY_AUDIBLE_SMART_LINK = "audible_smart_link";
    public static final String KEY_AUDIBLE_SEASON = "audible_season";
    public static final String KEY_AUDIBLE_EPISODE = "audible_episode";
    public static final String KEY_AUDIBLE_ORDER = "audible_order";
    public static final String KEY_AUDIBLE_SHOW = "audible_show";
    public static final String KEY_AUDIBLE_HANDLE = "audible_handle";
    public static final String KEY_AUDIBLE_STATION_CODE = "audible_station_code";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_AUDIBLE_WIDE_IMAGE_URL = "audible_wide_image_url";
    public static final String KEY_AUDIBLE_PREMIUM = "audible_premium";

    /**
     * Shared instance created lazily by getUserInfoManager; the public constructor can still
     * create separate instances that are not opened.
     */
    private static UserInfoManager instance = null;

    /**
     * Synchronized so that concurrent first calls build and open only one instance. The handle is
     * opened only here, so after closeDb callers must call openDb again before querying.
     */
    public static synchronized UserInfoManager getUserInfoManager(Context context) {
        if (null == instance) {
            instance = new UserInfoManager(context);
            instance.openDb();
        }

        return instance;
    }

    /**
     * Writable handle used by every read and write. It is null before openDb, after closeDb, or
     * when opening failed; in that case most methods log the resulting exception and return their
     * empty result, while countAudibles and reset throw to the caller.
     */
    private SQLiteDatabase db;

    public UserInfoManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION_1_4);
    }

    /**
     * Fills the item from the cursor's current row by position, so it relies on SELECT * returning
     * columns in the onCreate order. Reordering the columns, or adding one anywhere but the end,
     * shifts every later field.
     */
    private void populateAudible(AudibleOnDemandItem audibleItem, Cursor cursor) {
        int i = 0;
        audibleItem.id = cursor.getString(i++);
        audibleItem.title = cursor.getString(i++);
        audibleItem.description = cursor.getString(i++);
        audibleItem.hqUrl = cursor.getString(i++);
        audibleItem.lqUrl = cursor.getString(i++);
        audibleItem.imageUrl = cursor.getString(i++);
        audibleItem.mimeType = cursor.getString(i++);
        audibleItem.expiry = cursor.getString(i++);
        audibleItem.publishedAt = cursor.getString(i++);
        audibleItem.duration = cursor.getInt(i++);
        audibleItem.type = cursor.getString(i++);
        audibleItem.typeId = cursor.getInt(i++);
        audibleItem.smartLink = cursor.getString(i++);
        audibleItem.season = cursor.getInt(i++);
        audibleItem.episode = cursor.getInt(i++);
        audibleItem.order = cursor.getInt(i++);
        audibleItem.show = cursor.getString(i++);
        audibleItem.handle = cursor.getString(i++);
        audibleItem.stationCode = cursor.getString(i++);
        // timestamp column is read but not used
        cursor.getInt(i++);
        audibleItem.wideImageUrl = cursor.getString(i++);
        // Any stored value other than 1 means the item is not premium-only.
        audibleItem.isPremiumOnly = (cursor.getInt(i++) == 1);

        // Rebuilds the cast metadata from the stored fields, because addAudible persists only
        // those fields.
        audibleItem.chromecastCustomMetadata = new HashMap<>();
        audibleItem.chromecastCustomMetadata.put("title", audibleItem.title);
        audibleItem.chromecastCustomMetadata.put("subtitle", audibleItem.description);
        audibleItem.chromecastCustomMetadata.put("images", audibleItem.imageUrl);
        try {
            audibleItem.chromecastCustomData = new JSONObject();
            // Podcasts get only a media type. Every other type is sent as listen-again, with the
            // publish date, the duration as a string and the station code. A null type throws
            // here, and the catch below leaves chromecastCustomData holding whatever was put
            // before the throw, which in that case is an empty object.
            if (audibleItem.type.equals("podcast")) {
                audibleItem.chromecastCustomData.put("mediaType", "podcast");
            }
            else {
                audibleItem.chromecastCustomData.put("mediaType", "listenagain");
                audibleItem.chromecastCustomData.put("publishDate", audibleItem.publishedAt);
                audibleItem.chromecastCustomData.put("duration", String.valueOf(audibleItem.duration));
                audibleItem.chromecastCustomData.put("stationCode", audibleItem.stationCode);
            }

            // Both branches end by adding the type id as mediaId.
            audibleItem.chromecastCustomData.put("mediaId", audibleItem.typeId);
        } catch (Exception e) {
            // no really catching here
        }

    }

    /**
     * Writes into the named table, which must have the audible columns; the subscription table
     * does not, so an insert there fails and is only logged. The timestamp is set to now, and
     * CONFLICT_REPLACE on the audible id primary key replaces any existing row, so adding an item
     * again moves it to the top of getAudibles.
     */
    public void addAudible(AudibleOnDemandItem audibleItem, String table) {
        Logger.d("addAudible(" + audibleItem.id + ")");
        Logger.d("audible: " + audibleItem.toString());

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_AUDIBLE_ID, audibleItem.id);
            values.put(KEY_AUDIBLE_TITLE, audibleItem.title);
            values.put(KEY_AUDIBLE_DESCRIPTION, audibleItem.description);
            values.put(KEY_AUDIBLE_HQ_URL, audibleItem.hqUrl);
            values.put(KEY_AUDIBLE_LQ_URL, audibleItem.lqUrl);
            values.put(KEY_AUDIBLE_IMAGE_URL, audibleItem.imageUrl);
            values.put(KEY_AUDIBLE_MIME_TYPE, audibleItem.mimeType);
            values.put(KEY_AUDIBLE_EXPIRY, audibleItem.expiry);
            values.put(KEY_AUDIBLE_PUBLISHED_AT, audibleItem.publishedAt);
            values.put(KEY_AUDIBLE_DURATION, audibleItem.duration);
            values.put(KEY_AUDIBLE_TYPE, audibleItem.type);
            values.put(KEY_AUDIBLE_TYPE_ID, audibleItem.typeId);
            values.put(KEY_AUDIBLE_SMART_LINK, audibleItem.smartLink);
            values.put(KEY_AUDIBLE_SEASON, audibleItem.season);
            values.put(KEY_AUDIBLE_EPISODE, audibleItem.episode);
            values.put(KEY_AUDIBLE_ORDER, audibleItem.order);
            values.put(KEY_AUDIBLE_SHOW, audibleItem.show);
            values.put(KEY_AUDIBLE_HANDLE, audibleItem.handle);
            values.put(KEY_AUDIBLE_STATION_CODE, audibleItem.stationCode);
            values.put(KEY_TIMESTAMP, new Date().getTime());
            values.put(KEY_AUDIBLE_WIDE_IMAGE_URL, audibleItem.wideImageUrl);
            values.put(KEY_AUDIBLE_PREMIUM, audibleItem.isPremiumOnly ? 1 : 0);

            db.insertWithOnConflict(table, null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));
        }
    }

    /**
     * Replacing on the show id primary key keeps one row per show and refreshes its timestamp, so
     * subscribing again moves the show first in getShowSubscriptions.
     */
    public void addShowSubscription(int showId) {
        Logger.d("addShowSubscription(" + showId + ")");
        Logger.d("showId: " + showId);

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SHOW_ID, showId);
            values.put(KEY_TIMESTAMP, new Date().getTime());

            db.insertWithOnConflict(TABLE_SUBSCRIPTION, null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));
        }
    }

    // Closing database connection
    public void closeDb() {
        // Setting db to null lets openDb open a fresh handle later.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    // ** Audible onDemand **//

    public boolean containsAudible(String id, String table) {
        // Returns true when at least one row has this id; returns false on no match or on any
        // error, such as a database that was never opened.
        Logger.d("containsAudible(" + id + ")");

        Cursor cursor = null;

        try {
            cursor = db.query(table, null, KEY_AUDIBLE_ID + " = ?", new String[]{id},
                    null, null, null, null);
            boolean isVal = cursor.getCount() > 0;
            cursor.close();

            return isVal;
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));

            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Counts rows with COUNT(*). Returns false when the table is empty or the query fails,
     * including when the table name, which is placed directly into the SQL text, does not name a
     * table.
     */
    public boolean containsAudibles(String table) {
        Logger.d("containsAudibles()");

        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);

            boolean isVal = ((cursor != null) // Could execute query successfully
                    && (cursor.moveToFirst()) // Could move to record in result
                    && (cursor.getInt(0) != 0));    // There was at least one row in table(s)
            cursor.close();

            return isVal;
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));

            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Unlike the other readers this has no catch, so a missing table or a closed handle throws to
     * the caller. The long row count is narrowed to int.
     */
    public int countAudibles(String table) {
        Logger.d("countAudibles()");

        return (int) DatabaseUtils.queryNumEntries(db, table);
    }

    /**
     * The int id is bound as text and compared under the column's integer affinity, so "5" matches
     * a stored 5.
     */
    public boolean hasShowSubscription(int showId) {
        Logger.d("hasShowSubscription(" + showId + ")");

        Cursor cursor = null;

        try {
            cursor = db.query(TABLE_SUBSCRIPTION, null,
                    KEY_SHOW_ID + " = ?", new String[]{String.valueOf(showId)},
                    null, null, null, null);
            boolean isVal = cursor.getCount() > 0;
            cursor.close();

            return isVal;
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));

            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Deletes the row with this id if there is one; a missing id is not an error.
     */
    public void deleteAudible(String id, String table) {
        Logger.d("deleteAudible(" + id + ")");

        try {
            db.delete(table, KEY_AUDIBLE_ID + " = ?", new String[]{id});

        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));
        }
    }

    /**
     * Returns null when no row matches or on error. The id is the primary key, so at most one row
     * can match, and only the first is read.
     */
    public AudibleOnDemandItem getAudible(String id, String table) {
        Cursor cursor = null;

        try {
            cursor = db.query(table, null,
                    KEY_AUDIBLE_ID + " = ?", new String[]{id},
                    null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                AudibleOnDemandItem audibleItem = new AudibleOnDemandItem();
                populateAudible(audibleItem, cursor);

                cursor.close();

                return audibleItem;
            }
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));
        }

        // Closes the cursor on the no-match and error paths; the match path already closed it
        // before returning.
        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

    /**
     * Returns all rows, newest timestamp first. Expired items stay in the table and are only left
     * out of the result. A failure part way through keeps the items read so far.
     */
    public ArrayList<AudibleOnDemandItem> getAudibles(String table) {
        Logger.d("getAudibles()");

        ArrayList<AudibleOnDemandItem> audibleList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + table + " ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);

            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    AudibleOnDemandItem audibleItem = new AudibleOnDemandItem();
                    populateAudible(audibleItem, cursor);

                    if (!audibleItem.isExpired()) {
                        audibleList.add(audibleItem);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));
        }

        if (cursor != null) {
            cursor.close();
        }

        return audibleList;
    }

    /**
     * Works like getAudibles(table), but LIMIT is applied in SQL before the expiry filter, so
     * fewer than limit items come back when some of the newest rows have expired. With limit 5 and
     * two of the five newest rows expired, three items are returned.
     */
    public ArrayList<AudibleOnDemandItem> getAudibles(String table, int limit) {
        Logger.d("getAudibles()");

        ArrayList<AudibleOnDemandItem> audibleList = new ArrayList<>();

        // SQLite treats a negative LIMIT as no limit, and a limit of 0 returns nothing.
        String selectQuery = "SELECT  * FROM " + table + " ORDER BY " + KEY_TIMESTAMP + " DESC LIMIT " + limit;

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);

            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    AudibleOnDemandItem audibleItem = new AudibleOnDemandItem();
                    populateAudible(audibleItem, cursor);

                    if (!audibleItem.isExpired()) {
                        audibleList.add(audibleItem);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));
        }

        if (cursor != null) {
            cursor.close();
        }

        return audibleList;
    }

    /**
     * Returns subscribed show ids, newest first.
     */
    public ArrayList<Integer> getShowSubscriptions() {
        Logger.d("getShowSubscriptions()");

        ArrayList<Integer> showIds = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_SUBSCRIPTION + " ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);

            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    int i = 0;
                    // Column 0 is show_id because onCreate declares it first in the subscription
                    // table.
                    int showId = cursor.getInt(i++);

                    showIds.add(showId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));
        }

        if (cursor != null) {
            cursor.close();
        }

        return showIds;
    }

    /**
     * getWritableDatabase creates the schema through onCreate, or migrates it through onUpgrade,
     * when needed. If it throws, the stack trace is printed and db stays null.
     */
    public void openDb() {
        if (db == null) {
            try {
                db = getWritableDatabase();
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
            Objects.toString(db);
        }
    }

    /**
     * Removes the subscription row; removing a show that is not subscribed does nothing.
     */
    public void removeShowSubscription(int showId) {
        Logger.d("removeShowSubscription(" + showId + ")");

        try {
            db.delete(TABLE_SUBSCRIPTION, KEY_SHOW_ID + " = ?",
                    new String[]{String.valueOf(showId)});
        } catch (Exception e) {
            SdkHelpers.logException(e, new StringBuilder("Exception: "));
        }
    }

    /**
     * Drops all three tables and recreates them empty through onCreate on the open handle; throws
     * if db is null.
     */
    public void reset() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTEN_LATER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTINUE_LISTENING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTION);
        onCreate(db);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Audible Type

        String sql = "CREATE TABLE " + TABLE_LISTEN_LATER +
                "(" +
                KEY_AUDIBLE_ID + " STRING PRIMARY KEY," +
                KEY_AUDIBLE_TITLE + " STRING," +
                KEY_AUDIBLE_DESCRIPTION + " STRING," +
                KEY_AUDIBLE_HQ_URL + " STRING," +
                KEY_AUDIBLE_LQ_URL + " STRING," +
                KEY_AUDIBLE_IMAGE_URL + " STRING," +
                KEY_AUDIBLE_MIME_TYPE + " STRING," +
                KEY_AUDIBLE_EXPIRY + " STRING," +
                KEY_AUDIBLE_PUBLISHED_AT + " STRING," +
                KEY_AUDIBLE_DURATION + " INTEGER," +
                KEY_AUDIBLE_TYPE + " STRING," +
                KEY_AUDIBLE_TYPE_ID + " INTEGER," +
                KEY_AUDIBLE_SMART_LINK + " STRING," +
                KEY_AUDIBLE_SEASON + " INTEGER," +
                KEY_AUDIBLE_EPISODE + " INTEGER," +
                KEY_AUDIBLE_ORDER + " INTEGER," +
                KEY_AUDIBLE_SHOW + " STRING," +
                KEY_AUDIBLE_HANDLE + " STRING," +
                KEY_AUDIBLE_STATION_CODE + " STRING," +
                KEY_TIMESTAMP + " INTEGER," +
                KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING," +
                KEY_AUDIBLE_PREMIUM + " INTEGER" +
                ")";
        // The column order in both audible tables must match populateAudible's read order, which
        // ends with timestamp, wide image and premium.
        db.execSQL(sql);

        String sql2 = "CREATE TABLE " + TABLE_CONTINUE_LISTENING +
                "(" +
                KEY_AUDIBLE_ID + " STRING PRIMARY KEY," +
                KEY_AUDIBLE_TITLE + " STRING," +
                KEY_AUDIBLE_DESCRIPTION + " STRING," +
                KEY_AUDIBLE_HQ_URL + " STRING," +
                KEY_AUDIBLE_LQ_URL + " STRING," +
                KEY_AUDIBLE_IMAGE_URL + " STRING," +
                KEY_AUDIBLE_MIME_TYPE + " STRING," +
                KEY_AUDIBLE_EXPIRY + " STRING," +
                KEY_AUDIBLE_PUBLISHED_AT + " STRING," +
                KEY_AUDIBLE_DURATION + " INTEGER," +
                KEY_AUDIBLE_TYPE + " STRING," +
                KEY_AUDIBLE_TYPE_ID + " INTEGER," +
                KEY_AUDIBLE_SMART_LINK + " STRING," +
                KEY_AUDIBLE_SEASON + " INTEGER," +
                KEY_AUDIBLE_EPISODE + " INTEGER," +
                KEY_AUDIBLE_ORDER + " INTEGER," +
                KEY_AUDIBLE_SHOW + " STRING," +
                KEY_AUDIBLE_HANDLE + " STRING," +
                KEY_AUDIBLE_STATION_CODE + " STRING," +
                KEY_TIMESTAMP + " INTEGER," +
                KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING," +
                KEY_AUDIBLE_PREMIUM + " INTEGER" +
                ")";
        db.execSQL(sql2);

        // show_id is declared first, which getShowSubscriptions reads as column 0; as the primary
        // key it allows one row per show.
        String sql3 = "CREATE TABLE " + TABLE_SUBSCRIPTION +
                "(" +
                KEY_SHOW_ID + " INTEGER PRIMARY KEY," +
                KEY_TIMESTAMP + " INTEGER" +
                ")";
        db.execSQL(sql3);
    }

    /**
     * Exactly one branch runs, chosen by oldVersion alone. Each listed version gets what that
     * schema lacked, with new columns appended at the end, the only place a column can go without
     * shifting populateAudible's positions. Any other old version drops listen later and rebuilds
     * through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version 3 schema lacks the wide image column on listen later.
        if (oldVersion == DATABASE_VERSION_1_0) {
            String sql = "ALTER TABLE " + TABLE_LISTEN_LATER + " ADD COLUMN " + KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING";
            db.execSQL(sql);
        } else if (oldVersion == DATABASE_VERSION_1_1) {
            // Version 4 lacks both of these tables; continue listening is created here without the
            // premium column.
            String sql1 = "CREATE TABLE " + TABLE_CONTINUE_LISTENING +
                    "(" +
                    KEY_AUDIBLE_ID + " STRING PRIMARY KEY," +
                    KEY_AUDIBLE_TITLE + " STRING," +
                    KEY_AUDIBLE_DESCRIPTION + " STRING," +
                    KEY_AUDIBLE_HQ_URL + " STRING," +
                    KEY_AUDIBLE_LQ_URL + " STRING," +
                    KEY_AUDIBLE_IMAGE_URL + " STRING," +
                    KEY_AUDIBLE_MIME_TYPE + " STRING," +
                    KEY_AUDIBLE_EXPIRY + " STRING," +
                    KEY_AUDIBLE_PUBLISHED_AT + " STRING," +
                    KEY_AUDIBLE_DURATION + " INTEGER," +
                    KEY_AUDIBLE_TYPE + " STRING," +
                    KEY_AUDIBLE_TYPE_ID + " INTEGER," +
                    KEY_AUDIBLE_SMART_LINK + " STRING," +
                    KEY_AUDIBLE_SEASON + " INTEGER," +
                    KEY_AUDIBLE_EPISODE + " INTEGER," +
                    KEY_AUDIBLE_ORDER + " INTEGER," +
                    KEY_AUDIBLE_SHOW + " STRING," +
                    KEY_AUDIBLE_HANDLE + " STRING," +
                    KEY_AUDIBLE_STATION_CODE + " STRING," +
                    KEY_TIMESTAMP + " INTEGER," +
                    KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING" +
                    ")";
            db.execSQL(sql1);

            String sql2 = "CREATE TABLE " + TABLE_SUBSCRIPTION +
                    "(" +
                    KEY_SHOW_ID + " INTEGER PRIMARY KEY," +
                    KEY_TIMESTAMP + " INTEGER" +
                    ")";
            db.execSQL(sql2);
        } else if (oldVersion == DATABASE_VERSION_1_2) {
            // Version 5 lacks only the subscription table.
            String sql3 = "CREATE TABLE " + TABLE_SUBSCRIPTION +
                    "(" +
                    KEY_SHOW_ID + " INTEGER PRIMARY KEY," +
                    KEY_TIMESTAMP + " INTEGER" +
                    ")";
            db.execSQL(sql3);
        } else if (oldVersion == DATABASE_VERSION_1_2) {
            String sql3 = "CREATE TABLE " + TABLE_SUBSCRIPTION +
                    "(" +
                    KEY_SHOW_ID + " INTEGER PRIMARY KEY," +
                    KEY_TIMESTAMP + " INTEGER" +
                    ")";
            db.execSQL(sql3);
        } else if (oldVersion == DATABASE_VERSION_1_3) {
            // Version 6 lacks the premium flag; DEFAULT 0 makes existing rows read as not
            // premium-only.
            String sql4 = "ALTER TABLE " + TABLE_CONTINUE_LISTENING + " ADD COLUMN " + KEY_AUDIBLE_PREMIUM + " INTEGER DEFAULT 0";
            db.execSQL(sql4);
        } else {
            // Drop older table if existed
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTEN_LATER);

            // Create tables again
            onCreate(db);
        }
    }
}
