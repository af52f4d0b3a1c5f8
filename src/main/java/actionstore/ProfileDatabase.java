/*
 * Keeps evaluated profiles in one table of an encrypted SQLCipher database, opened with a key that
 * is fetched once and then held in a static field. Every public operation opens its own readable
 * or writable handle, does its work, and closes that handle in a finally block. Exceptions are
 * swallowed, so a failure shows up only as a zero, false, empty or indeterminate result. Rows move
 * through a send cycle: inserts and saveProfile leave sl_queued and sl_sent at 0, dequeueProfiles
 * returns those rows and sets sl_queued, and updateSendStatus clears sl_queued and records whether
 * sending succeeded.
 */
package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.widget.c_2;

import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileReceived;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import security.KeyProvider;
import com.google.gson.reflect.TypeToken;
import common.TimeUtils;

public class ProfileDatabase
    extends SQLiteOpenHelper
{

    public static String cachedPassword;
    /**
     * Readers fetch by index in this order, so belongs is 8, timestamp 9, offset 10 and the two
     * dependency lists 11 and 12; reordering this array shifts every cursor read.
     */
    public static final String[] columns = {
        "_id",
        "profile_id",
        "serialised",
        "profile_name",
        "profile_version",
        "cvcql_version",
        "expiry",
        "update_every",
        "belongs",
        "timestamp",
        "offset",
        "profile_dependencies",
        "poi_dependencies",
        "sl_queued",
        "sl_sent"
    };
    /**
     * Replaced by each open call and released by close(); while it is still null, the isOpen
     * checks in the finally blocks throw, and the catch there absorbs it.
     */
    public SQLiteDatabase database;
    public final String tag = ProfileDatabase.class.getSimpleName();
    /**
     * SQLCipher key passed to both getReadableDatabase and getWritableDatabase.
     */
    public final String password;

    public ProfileDatabase(Context context)
    {
        super(context, "norrilor_profile.db", null, 1);
        // The database key is resolved once and shared by all instances
        String cached = cachedPassword;
        if(cached == null)
        {
            // Only the first instance calls KeyProvider; later instances reuse the static value,
            // so the key stays the same for the life of the process.
            cachedPassword = password = (String)KeyProvider.getCredentials(context).first;
        } else
        {
            password = cached;
        }
        context.getDatabasePath("norrilor_profile.db").getPath();
    }

    /**
     * Records the result of sending the given profiles: each row whose profile_id is in the list
     * gets sl_queued 0, and sl_sent 1 when flag is true or 0 when it is false. A false flag
     * therefore returns the row to reach of dequeueProfiles. The method returns the number of rows
     * updated, or 0 on any failure.
     */
    public final int updateSendStatus(List<ProfileReceived> list, boolean flag)
    {
        int updated = 0;
        try
        {
            openWriteDatabase();
            if(database.isOpen())
            {
                database.beginTransaction();
                int size = list.size();
                // One placeholder per profile, so three profiles give profile_id IN (?,?,?), and
                // the ids are bound below in the same order.
                String selection = new StringBuilder().append("profile_id IN (")
                        .append(TextUtils.join(",", Collections.nCopies(size, "?")))
                        .append(")").toString();
                String[] selectionArgs = new String[size];
                for(int i = 0; i < size; i++)
                    selectionArgs[i] = list.get(i).getProfile_id();

                ContentValues contentvalues = new ContentValues();
                contentvalues.put("sl_queued", Integer.valueOf(0));
                contentvalues.put("sl_sent", Integer.valueOf(flag ? 1 : 0));
                updated = database.update("norrilor_profile_table", contentvalues, selection, selectionArgs);
                // Without this mark, endTransaction in the finally block rolls the update back.
                database.setTransactionSuccessful();
            }
        }
        catch(IllegalStateException illegalstateexception) { }
        catch(SQLException sqlexception) { }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(database.isOpen())
                {
                    database.endTransaction();
                    close();
                }
            }
            catch(Exception exception) { }
        }
        return updated;
    }

    /**
     * Inserts one row without checking for an existing row with the same id; both dependency lists
     * are stored as JSON arrays of strings, and both send flags start at 0. Returns the table's
     * row count after the insert, not the new row id, or 0 on failure.
     */
    public long insertProfile(ContainerProfile profile)
    {
        Gson jsonconverter = new Gson();
        Type type = new TypeToken<List<String>>() {}.getType();
        long count = 0L;
        try
        {
            openWriteDatabase();
            if(database.isOpen())
            {
                SQLiteStatement statement = database.compileStatement("insert into norrilor_profile_table (profile_id, serialised, profile_name, profile_version, cvcql_version, expiry, update_every, belongs, timestamp, offset, profile_dependencies, poi_dependencies, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                statement.bindString(1, profile.getProfileId());
                statement.bindString(2, profile.getSerialisedProfile());
                statement.bindString(3, profile.getProfileName());
                statement.bindLong(4, profile.getProfileVersion());
                statement.bindString(5, profile.getCvcqlVersion());
                statement.bindLong(6, profile.getExpiry());
                statement.bindLong(7, profile.getUpdateEvery());
                // belongs is stored in the numeric form returned by
                // ProfileTrilean.getProfileTrilean; readers turn column 8 back into the enum
                // through the int overload.
                statement.bindDouble(8, ProfileTrilean.getProfileTrilean(profile.isBelongs()));
                statement.bindLong(9, profile.getTimestamp());
                statement.bindLong(10, profile.getOffset());
                statement.bindString(11, jsonconverter.toJson(profile.getProfileDependencies(), type));
                statement.bindString(12, jsonconverter.toJson(profile.getPoiDependencies(), type));
                statement.bindDouble(13, 0.0);
                statement.bindDouble(14, 0.0);
                statement.executeInsert();
                count = DatabaseUtils.queryNumEntries(database, "norrilor_profile_table");
            }
        }
        catch(IllegalStateException illegalstateexception) { }
        catch(SQLException sqlexception) { }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(database.isOpen())
                    close();
            }
            catch(Exception exception) { }
        }
        return count;
    }

    /**
     * Stores the outcome of an evaluation: updates the belongs value, timestamp and offset of the
     * profile's row and marks it unsent, or inserts the profile when no row holds its id.
     */
    public long saveProfile(ContainerProfile profile)
    {
        long updated = 0L;
        try
        {
            openWriteDatabase();
            if(database.isOpen())
            {
                ContentValues values = new ContentValues();
                // Only the evaluation fields and send flags change, so the existing row keeps its
                // name, version, serialised body and dependencies.
                values.put("belongs", ProfileTrilean.getProfileTrilean(profile.isBelongs()));
                values.put("timestamp", profile.getTimestamp());
                values.put("offset", profile.getOffset());
                values.put("sl_queued", 0);
                values.put("sl_sent", 0);
                updated = database.update("norrilor_profile_table", values, "profile_id = ?", new String[]{profile.getProfileId()});
            }
        }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(database.isOpen())
                    close();
            }
            catch(Exception exception) { }
        }
        // A positive count means a row was updated, and that count is returned as is. A 0, whether
        // from no matching id or from a swallowed failure, falls through to insertProfile, which
        // returns the table size instead. For example, an existing profile returns 1, while a new
        // one added to a table of 4 rows returns 5.
        return updated > 0 ? updated : insertProfile(profile);
    }

    /**
     * Inserts all profiles in one transaction with one compiled statement; any failure rolls back
     * every row and returns 0, and success returns the table's row count after the batch.
     */
    public long insertProfiles(List<ContainerProfile> list)
    {
        Gson jsonconverter = new Gson();
        Type type = new TypeToken<List<String>>() {}.getType();
        long count = 0L;
        try
        {
            openWriteDatabase();
            if(database.isOpen())
            {
                database.beginTransaction();
                SQLiteStatement statement = database.compileStatement("insert into norrilor_profile_table (profile_id, serialised, profile_name, profile_version, cvcql_version, expiry, update_every, belongs, timestamp, offset, profile_dependencies, poi_dependencies, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                for(ContainerProfile profile : list)
                {
                    statement.bindString(1, profile.getProfileId());
                    statement.bindString(2, profile.getSerialisedProfile());
                    statement.bindString(3, profile.getProfileName());
                    statement.bindLong(4, profile.getProfileVersion());
                    statement.bindString(5, profile.getCvcqlVersion());
                    statement.bindLong(6, profile.getExpiry());
                    statement.bindLong(7, profile.getUpdateEvery());
                    statement.bindDouble(8, ProfileTrilean.getProfileTrilean(profile.isBelongs()));
                    statement.bindLong(9, profile.getTimestamp());
                    statement.bindLong(10, profile.getOffset());
                    statement.bindString(11, jsonconverter.toJson(profile.getProfileDependencies(), type));
                    statement.bindString(12, jsonconverter.toJson(profile.getPoiDependencies(), type));
                    statement.bindDouble(13, 0.0);
                    statement.bindDouble(14, 0.0);
                    statement.executeInsert();
                    // Clears the previous profile's values before the next row is bound.
                    statement.clearBindings();
                }
                database.setTransactionSuccessful();
                count = DatabaseUtils.queryNumEntries(database, "norrilor_profile_table");
            }
        }
        catch(IllegalStateException illegalstateexception) { }
        catch(SQLException sqlexception) { }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(database.isOpen())
                {
                    database.endTransaction();
                    close();
                }
            }
            catch(Exception exception) { }
        }
        return count;
    }

    /**
     * Returns the belongs value of the first row whose name matches s under LIKE, so % and _ in s
     * act as wildcards and ASCII case is ignored; with no match or on failure the result stays
     * INDETERMINATE.
     */
    public ProfileTrilean getProfileTrileanByName(String s)
    {
        ProfileTrilean profiletrilean = ProfileTrilean.INDETERMINATE;
        try
        {
            openReadDatabase();
            if(database.isOpen())
            {
                Cursor cursor = database.query("norrilor_profile_table", columns, "profile_name LIKE ?", new String[] {
                    s
                }, null, null, null, "1");
                if(cursor.moveToFirst())
                    profiletrilean = ProfileTrilean.getProfileTrilean(cursor.getInt(8));
                cursor.close();
            }
        }
        catch(IllegalStateException illegalstateexception) { }
        catch(SQLException sqlexception) { }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(database.isOpen())
                    close();
            }
            catch(Exception exception) { }
        }
        return profiletrilean;
    }

    public boolean deleteAll()
    {
        boolean deleted = false;
        try
        {
            openWriteDatabase();
            if(database.isOpen())
            {
                database.delete("norrilor_profile_table", null, null);
                deleted = true;
            }
        }
        catch(IllegalStateException illegalstateexception) { }
        catch(SQLException sqlexception) { }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(database.isOpen())
                    close();
            }
            catch(Exception exception) { }
        }
        return deleted;
    }

    /**
     * Rebuilds the first profile whose name matches s under LIKE from its row and pairs it with
     * its belongs value; when nothing matches or a read fails, the result is INDETERMINATE with a
     * null profile.
     */
    public Pair<ProfileTrilean, ContainerProfile> getProfileByName(String s)
    {
        ProfileTrilean profiletrilean = ProfileTrilean.INDETERMINATE;
        ContainerProfile profile = null;
        try
        {
            openReadDatabase();
            if(database.isOpen())
            {
                Gson jsonconverter = new Gson();
                Type type = new TypeToken<List<String>>() {}.getType();
                Cursor cursor = database.query("norrilor_profile_table", columns, "profile_name LIKE ?", new String[] {
                    s
                }, null, null, null, "1");
                if(cursor.moveToFirst())
                {
                    profile = new ContainerProfile();
                    profile.setTimestamp(cursor.getLong(9));
                    profile.setBelongs(ProfileTrilean.getProfileTrilean(cursor.getInt(8)));
                    profile.setCvcqlVersion(cursor.getString(5));
                    profile.setExpiry(cursor.getLong(6));
                    profile.setOffset(cursor.getLong(10));
                    profile.setProfileId(cursor.getString(1));
                    profile.setProfileName(cursor.getString(3));
                    profile.setProfileVersion(cursor.getInt(4));
                    profile.setUpdateEvery(cursor.getLong(7));
                    profile.setSerialisedProfile(cursor.getString(2));
                    // The dependency columns hold the JSON written by the insert methods and are
                    // parsed back into string lists with the same type token.
                    profile.setProfileDependencies((List<String>)jsonconverter.fromJson(cursor.getString(11), type));
                    profile.setPoiDependencies((List<String>)jsonconverter.fromJson(cursor.getString(12), type));
                    profiletrilean = profile.isBelongs();
                }
                cursor.close();
            }
        }
        catch(IllegalStateException illegalstateexception) { }
        catch(SQLException sqlexception) { }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(database.isOpen())
                    close();
            }
            catch(Exception exception) { }
        }
        return new Pair<>(profiletrilean, profile);
    }

    /**
     * Reads every row into a ContainerProfile in table order; an empty table or a failure gives an
     * empty list, and rows parsed before a failure are kept.
     */
    public List<ContainerProfile> getAllProfiles()
    {
        ArrayList<ContainerProfile> arraylist = c_2.m();
        try
        {
            openReadDatabase();
            if(database.isOpen())
            {
                Gson jsonconverter = new Gson();
                Type type = new TypeToken<List<String>>() {}.getType();
                Cursor cursor = database.query("norrilor_profile_table", columns, null, null, null, null, null);
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    ContainerProfile containerprofile = new ContainerProfile();
                    containerprofile.setTimestamp(cursor.getLong(9));
                    containerprofile.setBelongs(ProfileTrilean.getProfileTrilean(cursor.getInt(8)));
                    containerprofile.setCvcqlVersion(cursor.getString(5));
                    containerprofile.setExpiry(cursor.getLong(6));
                    containerprofile.setOffset(cursor.getLong(10));
                    containerprofile.setProfileId(cursor.getString(1));
                    containerprofile.setProfileName(cursor.getString(3));
                    containerprofile.setProfileVersion(cursor.getInt(4));
                    containerprofile.setUpdateEvery(cursor.getLong(7));
                    containerprofile.setSerialisedProfile(cursor.getString(2));
                    containerprofile.setProfileDependencies((List<String>)jsonconverter.fromJson(cursor.getString(11), type));
                    containerprofile.setPoiDependencies((List<String>)jsonconverter.fromJson(cursor.getString(12), type));
                    arraylist.add(containerprofile);
                }

                cursor.close();
            }
        }
        catch(IllegalStateException illegalstateexception) { }
        catch(SQLException sqlexception) { }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(database.isOpen())
                    close();
            }
            catch(Exception exception) { }
        }
        return arraylist;
    }

    /**
     * Collects every row that is still unqueued and unsent as a ProfileReceived, then marks those
     * rows queued in the same transaction, so a second call before updateSendStatus returns none
     * of them. If the update fails, the transaction rolls back but the list built so far is still
     * returned.
     */
    public final List<ProfileReceived> dequeueProfiles()
    {
        ArrayList<ProfileReceived> list1 = c_2.m();
        try
        {
            openWriteDatabase();
            if(database.isOpen())
            {
                database.beginTransaction();
                // This filter matches rows inserted or saved since the last dequeue, plus rows
                // that updateSendStatus reset with a false flag.
                Cursor cursor = database.query("norrilor_profile_table", columns, "sl_queued = 0 AND sl_sent = 0", null, null, null, null);
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                    list1.add(new ProfileReceived(TimeUtils.formatTimestamp(cursor.getLong(9)), cursor.getString(1), ProfileTrilean.getProfileTrilean(cursor.getInt(8)).name().toLowerCase(Locale.ROOT)));

                cursor.close();
                // Mark the returned rows as queued so they are not picked up again
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("sl_queued", Integer.valueOf(1));
                database.update("norrilor_profile_table", contentvalues, "sl_queued = 0 AND sl_sent = 0", null);
                database.setTransactionSuccessful();
            }
        }
        catch(IllegalStateException illegalstateexception) { }
        catch(SQLException sqlexception) { }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(database.isOpen())
                {
                    database.endTransaction();
                    close();
                }
            }
            catch(Exception exception) { }
        }
        return list1;
    }

    @Override
    public void close()
    {
        database.close();
    }

    /**
     * Replaces database with a handle opened with the cached key; the open helper runs onCreate or
     * onUpgrade on the first open when needed.
     */
    public void openReadDatabase()
    {
        database = getReadableDatabase(password);
    }

    public void openWriteDatabase()
    {
        database = getWritableDatabase(password);
    }

    /**
     * Creates the single table; profile_id has no unique constraint, so the insert methods can add
     * duplicate ids, and an update by id in saveProfile then changes all of them.
     */
    @Override
    public void onCreate(SQLiteDatabase sqlitedatabase)
    {
        sqlitedatabase.execSQL("create table norrilor_profile_table(_id integer primary key autoincrement, profile_id text not null, serialised text not null, profile_name text not null, profile_version integer default 0, cvcql_version text not null, expiry integer default 0, update_every integer default 0, belongs integer default 0, timestamp integer default 0, offset integer default 0, profile_dependencies text not null, poi_dependencies text not null, sl_queued integer default 0, sl_sent integer default 0);");
    }

    /**
     * Any version change drops the table and recreates it empty, so stored profiles and their send
     * state are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion)
    {
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS norrilor_profile_table");
        onCreate(sqlitedatabase);
    }
}
