/*
 * Keeps received actions in one SQLCipher-encrypted table, one row per action, with flags for how
 * the user acted on each, whether an error was recorded, and whether each was handed out for
 * sending. Each query or update method opens the single shared handle, does its work and closes
 * the handle in a finally block. Database errors are swallowed, so callers get 0, null, or an
 * empty or partial list instead of an exception. Two hand-off cycles share the table: errors move
 * through error_queued and error_sent, and user actions move through sl_queued and sl_sent.
 * Readers take values by column position, so the columns array and the table layout must keep the
 * same order.
 */
package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPayload;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileActionsReceived;

import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import security.KeyProvider;
import common.StringUtils;
import common.BitmapUtils;
import common.TimeUtils;

/*
 * Encrypted storage for received actions together with their
 * actioned, error and send state.
 *
 * Every operation opens the database, works in its own transaction where it writes,
 * and closes the database again, swallowing any database errors.
 */

public class ActionDatabase extends SQLiteOpenHelper {

  public final String tag = ActionDatabase.class.getSimpleName();

  private static final String CURR_TABLE = "norrilor_action_table";

  /**
   * Projection used by every cursor query here; readers pick values by position in this array, so
   * index 1 is action_id, 7 is bitmap, 12 to 16 are the actioned flags, 17 is action_type and 20
   * is received_timestamp. Reordering or inserting an entry shifts every indexed getter below.
   */
  public static final String[] columns = new String[]{"_id", "action_id", "serialised", "profile_name", "min_profile_version", "cvcql_version", "expiry", "bitmap", "timestamp", "action_timestamp", "error_timestamp", "offset", "actioned_queued", "actioned_displayed", "actioned_clicked", "actioned_dismissed", "actioned_foreground", "action_type", "action_version", "action_error", "received_timestamp", "error_queued", "error_sent", "sl_queued", "sl_sent"};

  /**
   * One handle shared by all methods: each open call replaces it, and close() closes whatever it
   * holds at that moment.
   */
  public SQLiteDatabase database;
  /**
   * Set by the first constructor that finds it null and reused by every later instance, so
   * KeyProvider is asked only while this is still null.
   */
  public static String sharedDbKey;
  /**
   * Passphrase handed to every open call; fixed for the life of this instance.
   */
  public final String dbKey;

  private static final String DB_NAME = "norrilor_action.db";
  /**
   * Any change to this number makes onUpgrade drop and recreate the table, discarding every stored
   * action.
   */
  private static final int DB_VERSION = 6;

  /**
   * Column order matches the columns array. Flag columns are integers defaulting to 0 and are read
   * as true only when exactly 1. Apart from _id, bitmap is the only column with neither a default
   * nor not null, so it stays NULL when left unbound.
   */
  private static final String CREATE_TABLE_CURR = "create table " + CURR_TABLE + "(_id integer primary key autoincrement, action_id text not null, serialised text not null, profile_name text not null, min_profile_version integer default 0, cvcql_version text not null, expiry integer default 0, bitmap blob, timestamp integer default 0, action_timestamp integer default 0, error_timestamp integer default 0, offset integer default 0, actioned_queued integer default 0, actioned_displayed integer default 0, actioned_clicked integer default 0, actioned_dismissed integer default 0, actioned_foreground integer default 0, action_type text not null, action_version integer default 0, action_error integer default 0, received_timestamp integer default 0, error_queued integer default 0, error_sent integer default 0, sl_queued integer default 0, sl_sent integer default 0);";

  public ActionDatabase(final Context context) {
    super(context, DB_NAME, null, DB_VERSION);
    // The cached key is checked first; only when no instance has stored one yet is KeyProvider
    // consulted, and the first element of its result is cast to the passphrase and cached.
    String key = sharedDbKey;
    if (key == null) {
      sharedDbKey = dbKey = (String) KeyProvider.getKey(context).first;
    }
    else {
      dbKey = key;
    }
    context.getDatabasePath(DB_NAME).getPath();
  }

  /**
   * Creates or upgrades the file if needed; any failure to open throws out of here into the
   * calling method's catch blocks.
   */
  public void openWritable() {
    database = this.getWritableDatabase(dbKey);
  }

  public void openReadable() {
    // Used only by the query-only methods, none of which begin a transaction.
    database = this.getReadableDatabase(dbKey);
  }

  @Override
  public void close() {
    // Closes only the handle from the latest open call, so openWritable or openReadable must have
    // run first; every method here calls it only after checking isOpen.
    database.close();
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Runs when the database has no schema yet, creating the single table.
    db.execSQL(CREATE_TABLE_CURR);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // No migration: the table and all its rows are dropped and rebuilt empty, whatever the old and
    // new versions are.
    db.execSQL("DROP TABLE IF EXISTS " + CURR_TABLE);
    onCreate(db);
  }

  /*
   * Compacts the database file
   * */
  public final void vacuum()
  {
    System.nanoTime();
    try
    {
      // VACUUM can't run inside a transaction, so this opens a handle of its own; callers invoke
      // it only after their own transaction has ended and their handle is closed.
      openWritable();
      if (database.isOpen())
      {
        // Rewrites the file without its free pages, such as the space left when bitmap blobs are
        // replaced by empty arrays.
        database.execSQL("VACUUM");
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        // Checked because the open itself may have failed; an exception while closing is swallowed
        // as well.
        if (database.isOpen()) {
          close();
        }
      }
      catch (Exception exc) {
      }
    }
  }

  /*
   * Inserts the action only if no action with the same id is stored yet
   * */
  public void insertIfAbsent(ContainerAction containerAction) {
    System.nanoTime();
    boolean found = false;
    try
    {
      openReadable();
      if (database.isOpen())
      {
        // LIKE makes the match ignore ASCII letter case, and a '%' or '_' inside an id acts as a
        // wildcard. LIMIT 1 is enough because only existence matters here.
        final Cursor cursor = database.query(CURR_TABLE, columns, "action_id LIKE ?", new String[]{containerAction.getActionId()}, null, null, null, "1");
        // True only if a row matched; if the lookup throws, found stays false and the insert below
        // is still tried.
        found = cursor.moveToFirst();
        cursor.close();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen()) {
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    // Runs after the read handle is closed, since insertQueuedAction opens its own. The new row
    // starts with error_queued and error_sent at 1, so getErrorActionsToSend skips it until
    // markActionError resets them.
    if (!found) {
      insertQueuedAction(containerAction);
    }
  }

  /*
   * Stores the displayed and clicked flags, clears the bitmap and resets the send flags
   * */
  public int markDisplayedClicked(String actionId, boolean displayed, boolean clicked)
  {
    System.nanoTime();
    int rows = 0;
    try
    {
      openWritable();
      if (database.isOpen())
      {
        // If anything below throws, setTransactionSuccessful is skipped and the endTransaction in
        // finally rolls the update back.
        database.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put("actioned_displayed", displayed ? 1 : 0);
        contentValues.put("actioned_clicked", clicked ? 1 : 0);
        contentValues.put("action_timestamp", System.currentTimeMillis());
        // An empty array replaces the stored image; readers treat a zero-length blob as no bitmap,
        // and the vacuum at the end reclaims the freed space.
        contentValues.put("bitmap", new byte[0]);
        // Zeroing both report flags makes the row eligible again for getUnsentProfileActions, so
        // the new flag values get reported.
        contentValues.put("sl_queued", 0);
        contentValues.put("sl_sent", 0);
        // Count of matched rows; 0 when the id matches nothing or the update fails.
        rows = database.update(CURR_TABLE, contentValues, "action_id LIKE ?", new String[]{actionId});
        database.setTransactionSuccessful();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          // endTransaction must come before close: it commits if setTransactionSuccessful ran,
          // otherwise it rolls back.
          database.endTransaction();
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    // Runs only after the transaction has ended and the handle is closed, because VACUUM fails
    // inside a transaction; it reopens the database itself.
    vacuum();
    return rows;
  }

  /*
   * Stores the dismissed flag, clears the bitmap and resets the send flags
   * */
  public int markDismissed(String actionId, boolean dismissed)
  {
    System.nanoTime();
    int rows = 0;
    try
    {
      openWritable();
      if (database.isOpen())
      {
        database.beginTransaction();
        ContentValues contentValues = new ContentValues();
        // Only the dismissed flag changes; displayed, clicked and foreground keep their stored
        // values.
        contentValues.put("actioned_dismissed", dismissed ? 1 : 0);
        contentValues.put("action_timestamp", System.currentTimeMillis());
        contentValues.put("bitmap", new byte[0]);
        contentValues.put("sl_queued", 0);
        contentValues.put("sl_sent", 0);
        rows = database.update(CURR_TABLE, contentValues, "action_id LIKE ?", new String[]{actionId});
        database.setTransactionSuccessful();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          database.endTransaction();
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    // Compacts the file after the bitmap was emptied, as markDisplayedClicked does.
    vacuum();
    return rows;
  }

  /*
   * Stores the displayed, clicked and foreground flags and resets the send flags;
   * the bitmap is kept
   * */
  public int markActioned(String actionId, boolean displayed, boolean clicked, boolean foreground)
  {
    System.nanoTime();
    int rows = 0;
    try
    {
      openWritable();
      if (database.isOpen())
      {
        database.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put("actioned_displayed", displayed ? 1 : 0);
        contentValues.put("actioned_clicked", clicked ? 1 : 0);
        contentValues.put("actioned_foreground", foreground ? 1 : 0);
        contentValues.put("action_timestamp", System.currentTimeMillis());
        // There is no bitmap change and no vacuum here, so getAction still returns the stored
        // image.
        contentValues.put("sl_queued", 0);
        contentValues.put("sl_sent", 0);
        // Updated row count, or 0 when nothing matches or the update fails.
        rows = database.update(CURR_TABLE, contentValues, "action_id LIKE ?", new String[]{actionId});
        database.setTransactionSuccessful();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          database.endTransaction();
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return rows;
  }

  /*
   * Update a bitmap for a given action ID
   * */
  public int updateBitmap(String actionId, Bitmap bitmap)
  {
    System.nanoTime();
    int result = 0;
    try
    {
      openWritable();
      if (database.isOpen())
      {
        database.beginTransaction();
        ContentValues contentValues = new ContentValues();
        // BitmapUtils.toBytes sets the stored encoding; the readers decode it with
        // BitmapUtils.fromBytes, but only when the blob is non-empty.
        contentValues.put("bitmap", BitmapUtils.toBytes(bitmap));
        // Only the bitmap column changes; flags, timestamps and send state stay as they were.
        result = database.update(CURR_TABLE, contentValues, "action_id LIKE ?", new String[]{actionId});
        database.setTransactionSuccessful();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          database.endTransaction();
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return result;
  }

  /*
   * Stores an error code for the action and resets its error send flags
   * */
  public int markActionError(String actionId, int actionError)
  {
    System.nanoTime();
    int rows = 0;
    try
    {
      openWritable();
      if (database.isOpen())
      {
        database.beginTransaction();
        ContentValues contentValues = new ContentValues();
        // A value above 0 makes the row a candidate for getErrorActionsToSend and drops it from
        // getActiveActions and getDisplayableActions, which require action_error = 0. Example:
        // markActionError(id, 3) stores 3 with both error flags at 0. The next
        // getErrorActionsToSend returns the row and sets error_queued to 1. markErrorsSent(list,
        // true) then leaves queued at 0 and sent at 1.
        contentValues.put("action_error", actionError);
        contentValues.put("error_timestamp", System.currentTimeMillis());
        // Clearing both flags lets an error that was handed out earlier be picked up again.
        contentValues.put("error_queued", 0);
        contentValues.put("error_sent", 0);
        rows = database.update(CURR_TABLE, contentValues, "action_id LIKE ?", new String[]{actionId});
        database.setTransactionSuccessful();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          database.endTransaction();
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return rows;
  }

  /*
   * Marks the errors of the listed actions as sent or not sent and clears their queued flag
   * */
  public final int markErrorsSent(List<ContainerAction> actionsWithErrorSent, boolean sent)
  {
    System.nanoTime();
    int result = 0;
    try
    {
      openWritable();
      if (database.isOpen())
      {
        database.beginTransaction();
        final int listSize = actionsWithErrorSent.size();
        // One placeholder per action: three actions give "action_id IN (?,?,?)", an exact match
        // rather than LIKE. An empty list matches no row, so the result is 0.
        final String clause = "action_id IN (" + TextUtils.join(",", Collections.nCopies(listSize, "?")) + ")";
        String[] selectionArgs = new String[listSize];
        for (int i = 0; i < listSize; i++)
        {
          // Ids are bound as parameters; a list longer than SQLite's bound-parameter limit makes
          // the update throw, leaving the result at 0.
          selectionArgs[i] = actionsWithErrorSent.get(i).getActionId();
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("error_queued", 0);
        // Passing true ends the cycle for these rows; passing false returns both flags to 0, so
        // the next getErrorActionsToSend hands these errors out again.
        contentValues.put("error_sent", sent ? 1 : 0);
        // Counts distinct matched rows, so an action listed twice is counted once.
        result = database.update(CURR_TABLE, contentValues, clause, selectionArgs);
        database.setTransactionSuccessful();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          database.endTransaction();
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return result;
  }

  /*
   * Get actions with errors whose error has been neither queued nor sent,
   * then sets error_queued on those rows
   * */
  public final List<ContainerAction> getErrorActionsToSend()
  {
    List<ContainerAction> errorsToSends = androidx.appcompat.widget.c_2.m();
    try
    {
      // Opened writable because the rows read are flagged afterwards; the select and the flag
      // update share one transaction.
      openWritable();
      if (database.isOpen())
      {
        database.beginTransaction();
        // Picks rows with a recorded error that haven't been handed out; rows already queued stay
        // hidden until markErrorsSent resets them.
        final Cursor cursor = database.query(CURR_TABLE, columns, "error_queued = 0 AND error_sent = 0 AND action_error > 0", null, null, null, null);
        final Gson jsonConverter = new Gson();
        // On an empty result the cursor is already after the last row, so the loop is skipped, an
        // empty list is returned and the update below changes nothing.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          ContainerAction action = new ContainerAction();
          // Indexes follow the columns array; index 7, the bitmap, is not read, so the returned
          // actions carry no image.
          action.setActionId(cursor.getString(1));
          String serialised = cursor.getString(2);
          action.setSerialised(serialised);
          action.setProfileName(cursor.getString(3));
          action.setMinProfileVersion(cursor.getInt(4));
          action.setCvcqlVersion(cursor.getString(5));
          action.setExpires(cursor.getLong(6));
          action.setAbsoluteTimestamp(cursor.getLong(8));
          action.setActionTimestamp(cursor.getLong(9));
          action.setErrorTimestamp(cursor.getLong(10));
          action.setOffset(cursor.getLong(11));
          action.setActionQueued(cursor.getInt(12) == 1);
          action.setActionDisplayed(cursor.getInt(13) == 1);
          action.setActionClicked(cursor.getInt(14) == 1);
          action.setActionDismissed(cursor.getInt(15) == 1);
          action.setActionForeground(cursor.getInt(16) == 1);
          // valueOf throws for a stored name that isn't a CvcqlAction.Type. That exception, like a
          // Gson failure below, ends the loop. No row gets flagged, but the actions built so far
          // are still returned.
          action.setActionType(CvcqlAction.Type.valueOf(cursor.getString(17)));
          action.setActionVersion(cursor.getInt(18));
          action.setActionError(cursor.getInt(19));
          action.setReceivedTimestamp(cursor.getLong(20));
          // The payload is rebuilt from the stored JSON, which must parse as a CvcqlProfileAction
          // holding a notification.
          CvcqlPayload cvcqlPayload = jsonConverter.fromJson(serialised, CvcqlProfileAction.class).getCvcqlNotification().getPayload();
          action.setCvcqlPayload(cvcqlPayload);
          errorsToSends.add(action);
          cursor.moveToNext();
        }
        cursor.close();
        ContentValues contentValues = new ContentValues();
        contentValues.put("error_queued", 1);
        // Repeats the select's condition instead of listing ids; both run in the same transaction,
        // so the rows flagged are the ones just read.
        database.update(CURR_TABLE, contentValues, "error_queued = 0 AND error_sent = 0 AND action_error > 0", null);

        database.setTransactionSuccessful();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          database.endTransaction();
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return errorsToSends;
  }

  /*
   * Marks the listed actions as sent or not sent and clears their queued flag
   * */
  public final int markProfileActionsSent(List<ProfileActionsReceived> profileActionsReceivedList, boolean sent)
  {
    System.nanoTime();
    int result = 0;
    try
    {
      openWritable();
      if (database.isOpen())
      {
        database.beginTransaction();
        final int listSize = profileActionsReceivedList.size();
        // Same placeholder pattern as markErrorsSent, matching ids exactly; an empty list changes
        // nothing and returns 0.
        final String clause = "action_id IN (" + TextUtils.join(",", Collections.nCopies(listSize, "?")) + ")";
        String[] selectionArgs = new String[listSize];
        for (int i = 0; i < listSize; i++)
        {
          selectionArgs[i] = profileActionsReceivedList.get(i).getActionId();
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("sl_queued", 0);
        // Passing false returns both flags to 0, so getUnsentProfileActions hands these actions
        // out again; passing true keeps them out until a mark method resets sl_sent.
        contentValues.put("sl_sent", sent ? 1 : 0);
        result = database.update(CURR_TABLE, contentValues, clause, selectionArgs);
        database.setTransactionSuccessful();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          database.endTransaction();
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return result;
  }

  /*
   * Returns ProfileActionsReceived for all actions that are neither queued nor sent,
   * then marks them as queued
   * */
  public final List<ProfileActionsReceived> getUnsentProfileActions()
  {
    List<ProfileActionsReceived> profileActionsReceivedList = androidx.appcompat.widget.c_2.m();
    try
    {
      // Opened writable because the rows are read and then flagged in one transaction.
      openWritable();
      if (database.isOpen())
      {
        database.beginTransaction();
        // Both insert methods start rows with both report flags at 0, and the mark methods reset
        // them to 0. A row therefore shows up here after insertion and again after each later mark
        // call.
        final Cursor cursor = database.query(CURR_TABLE, columns, "sl_queued = 0 AND sl_sent = 0", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          // Constructor arguments in order: action_id; the queued, displayed, clicked, dismissed
          // and foreground flags (columns 12 to 16, true only when 1); then received_timestamp and
          // action_timestamp, converted by TimeUtils.toDate.
          final ProfileActionsReceived profileActionsReceived = new ProfileActionsReceived(cursor.getString(1), cursor.getInt(12) == 1, cursor.getInt(13) == 1, cursor.getInt(14) == 1, cursor.getInt(15) == 1, (cursor.getInt(16) == 1), TimeUtils.toDate(cursor.getLong(20)), TimeUtils.toDate(cursor.getLong(9)));
          profileActionsReceivedList.add(profileActionsReceived);
          cursor.moveToNext();
        }
        cursor.close();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sl_queued", 1);
        // Same condition as the select, run before the commit, so the rows just returned become
        // queued and are skipped by the next call.
        database.update(CURR_TABLE, contentValues, "sl_queued = 0 AND sl_sent = 0", null);

        database.setTransactionSuccessful();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          database.endTransaction();
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return profileActionsReceivedList;
  }

  /*
   * Insert new payload into the database as action, with error_queued and error_sent set.
   * Returns the number of rows in the table.
   * */
  public long insertQueuedAction(final ContainerAction container)
  {
    System.nanoTime();
    long row = 0;
    try
    {
      openWritable();
      if (database.isOpen())
      {
        // Lists every column except _id, which the table assigns. Bind index n therefore equals
        // the position of the same column in the columns array: 1 is action_id, 7 is bitmap and 21
        // is error_queued.
        String sql = "insert into " + CURR_TABLE + " (action_id, serialised, profile_name, min_profile_version, cvcql_version, expiry, bitmap, timestamp, action_timestamp, error_timestamp, offset, actioned_queued, actioned_displayed, actioned_clicked, actioned_dismissed, actioned_foreground, action_type, action_version, action_error, received_timestamp, error_queued, error_sent, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        final SQLiteStatement statement = database.compileStatement(sql);
        // The id, serialised text, profile name and cvcql version go into not null columns; a null
        // among them makes the insert fail, the catch swallows it and 0 is returned.
        statement.bindString(1, container.getActionId());
        statement.bindString(2, container.getSerialised());
        statement.bindString(3, container.getProfileName());
        statement.bindLong(4, container.getMinProfileVersion());
        statement.bindString(5, container.getCvcqlVersion());
        statement.bindLong(6, container.getExpires());
        // Left unbound when there is no bitmap, so the column gets NULL, which readers treat the
        // same as an empty blob.
        if (container.getBitmap() != null)
        {
          statement.bindBlob(7, BitmapUtils.toBytes(container.getBitmap()));
        }
        statement.bindLong(8, container.getAbsoluteTimestamp());
        statement.bindLong(9, container.getActionTimestamp());
        statement.bindLong(10, container.getErrorTimestamp());
        statement.bindLong(11, container.getOffset());
        statement.bindLong(12, container.isActionQueued() ? 1 : 0);
        statement.bindLong(13, container.isActionDisplayed() ? 1 : 0);
        statement.bindLong(14, container.isActionClicked() ? 1 : 0);
        statement.bindLong(15, container.isActionDismissed() ? 1 : 0);
        statement.bindLong(16, container.isActionForeground() ? 1 : 0);
        // Stored as the enum name; readers turn it back with CvcqlAction.Type.valueOf, and the
        // list queries match it with LIKE.
        statement.bindString(17, container.getActionType().name());
        statement.bindLong(18, container.getActionVersion());
        statement.bindLong(19, container.getActionError());
        statement.bindLong(20, container.getReceivedTimestamp());
        // Columns 21 and 22 get 1, keeping the row out of getErrorActionsToSend until
        // markActionError clears them. The integer columns store 1.0 as the integer 1, so the "=
        // 0" and "== 1" checks still hold.
        statement.bindDouble(21, 1D);
        statement.bindDouble(22, 1D);
        // Report flags start at 0, so the next getUnsentProfileActions returns this row.
        statement.bindDouble(23, 0D);
        statement.bindDouble(24, 0D);
        // Runs outside any transaction, so the insert commits on its own.
        statement.executeInsert();
        // The result is the table's row count after the insert, not the new row id: inserting into
        // a table of 4 rows returns 5, and any failure returns 0.
        row = DatabaseUtils.queryNumEntries(database, CURR_TABLE);
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen()) {
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return row;
  }

  /*
   * Insert new payload into the database as action, with all error and send flags cleared.
   * Returns the number of rows in the table.
   * */
  public long insertAction(final ContainerAction container)
  {
    System.nanoTime();
    long row = 0;
    try
    {
      openWritable();
      if (database.isOpen())
      {
        String sql = "insert into " + CURR_TABLE + " (action_id, serialised, profile_name, min_profile_version, cvcql_version, expiry, bitmap, timestamp, action_timestamp, error_timestamp, offset, actioned_queued, actioned_displayed, actioned_clicked, actioned_dismissed, actioned_foreground, action_type, action_version, action_error, received_timestamp, error_queued, error_sent, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        final SQLiteStatement statement = database.compileStatement(sql);
        statement.bindString(1, container.getActionId());
        statement.bindString(2, container.getSerialised());
        statement.bindString(3, container.getProfileName());
        statement.bindLong(4, container.getMinProfileVersion());
        statement.bindString(5, container.getCvcqlVersion());
        statement.bindLong(6, container.getExpires());
        if (container.getBitmap() != null)
        {
          statement.bindBlob(7, BitmapUtils.toBytes(container.getBitmap()));
        }
        statement.bindLong(8, container.getAbsoluteTimestamp());
        statement.bindLong(9, container.getActionTimestamp());
        statement.bindLong(10, container.getErrorTimestamp());
        statement.bindLong(11, container.getOffset());
        statement.bindLong(12, container.isActionQueued() ? 1 : 0);
        statement.bindLong(13, container.isActionDisplayed() ? 1 : 0);
        statement.bindLong(14, container.isActionClicked() ? 1 : 0);
        statement.bindLong(15, container.isActionDismissed() ? 1 : 0);
        statement.bindLong(16, container.isActionForeground() ? 1 : 0);
        statement.bindString(17, container.getActionType().name());
        statement.bindLong(18, container.getActionVersion());
        statement.bindLong(19, container.getActionError());
        statement.bindLong(20, container.getReceivedTimestamp());
        // All four flags start at 0, so this row is open to getUnsentProfileActions right away and
        // to getErrorActionsToSend once action_error is above 0.
        statement.bindDouble(21, 0D);
        statement.bindDouble(22, 0D);
        statement.bindDouble(23, 0D);
        statement.bindDouble(24, 0D);
        statement.executeInsert();
        // Same as insertQueuedAction: the row count after the insert, or 0 on failure. No check
        // for an existing action id is made here.
        row = DatabaseUtils.queryNumEntries(database, CURR_TABLE);
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen()) {
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return row;
  }

  /*
   * Gets an action for a given id with bitmap.
   * */
  public ContainerAction getAction(String actionId)
  {
    System.nanoTime();
    ContainerAction containerAction = null;
    try
    {
      openReadable();
      if (database.isOpen())
      {
        // Matched with LIKE and limited to one row; with no ORDER BY, SQLite decides which row
        // comes first if several match.
        final Cursor cursor = database.query(CURR_TABLE, columns, "action_id LIKE ?", new String[]{actionId}, null, null, null, "1");
        Gson jsonConverter = new Gson();
        // With no match, containerAction stays null, which is also what any failure returns.
        if (cursor.moveToFirst())
        {
          containerAction = new ContainerAction();
          containerAction.setActionId(cursor.getString(1));
          String serialised = cursor.getString(2);
          containerAction.setSerialised(serialised);
          containerAction.setProfileName(cursor.getString(3));
          containerAction.setMinProfileVersion(cursor.getInt(4));
          containerAction.setCvcqlVersion(cursor.getString(5));
          containerAction.setExpires(cursor.getLong(6));
          byte[] bitmapBytes = cursor.getBlob(7);
          // NULL blobs and zero-length blobs, as written by markDisplayedClicked and
          // markDismissed, both leave the bitmap unset instead of being decoded.
          if (bitmapBytes != null && bitmapBytes.length > 0)
          {
            containerAction.setBitmap(BitmapUtils.fromBytes(bitmapBytes));
          }
          containerAction.setAbsoluteTimestamp(cursor.getLong(8));
          containerAction.setActionTimestamp(cursor.getLong(9));
          containerAction.setErrorTimestamp(cursor.getLong(10));
          containerAction.setOffset(cursor.getLong(11));
          containerAction.setActionQueued((cursor.getInt(12) == 1));
          containerAction.setActionDisplayed((cursor.getInt(13) == 1));
          containerAction.setActionClicked((cursor.getInt(14) == 1));
          containerAction.setActionDismissed((cursor.getInt(15) == 1));
          containerAction.setActionForeground((cursor.getInt(16) == 1));
          containerAction.setActionType(CvcqlAction.Type.valueOf(cursor.getString(17)));
          containerAction.setActionVersion(cursor.getInt(18));
          containerAction.setActionError(cursor.getInt(19));
          containerAction.setReceivedTimestamp(cursor.getLong(20));
          // When StringUtils.isNotEmpty rejects the serialised text, the payload is null instead
          // of being parsed.
          CvcqlPayload cvcqlPayload = !StringUtils.isNotEmpty(serialised) ? null : jsonConverter.fromJson(serialised, CvcqlProfileAction.class).getCvcqlNotification().getPayload();
          containerAction.setCvcqlPayload(cvcqlPayload);
        }
        cursor.close();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen())
        {
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return containerAction;
  }

  /*
   * Returns the unexpired, error free, not displayed and not clicked actions of the given type,
   * latest expiry first
   * */
  public List<ContainerAction> getActiveActions(final CvcqlAction.Type type, final long now)
  {
    List<ContainerAction> actives = androidx.appcompat.widget.c_2.m();
    try
    {
      openReadable();
      if (database.isOpen())
      {
        // All five conditions must hold: expiry strictly after now, no error, not displayed, not
        // clicked, and the given type. actioned_dismissed is not tested.
        String clause = "expiry > ? AND action_error = ? AND actioned_displayed = ? AND actioned_clicked = ? AND action_type LIKE ?";
        // Numbers are bound as strings; comparing them with integer columns applies numeric
        // affinity, so "1000" compares as 1000. Example: with now at 1000 and matching rows
        // expiring at 1000, 1500 and 3000, the result is 3000 then 1500, and the row expiring at
        // 1000 is left out.
        String[] whereArgs = new String[]{Long.toString(now), Integer.toString(0), Integer.toString(0), Integer.toString(0), type.name()};

        final Cursor cursor = database.query(CURR_TABLE, columns, clause, whereArgs, null, null, "expiry DESC");
        final Gson jsonConverter = new Gson();
        // An empty result skips the loop and returns an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          ContainerAction action = new ContainerAction();
          action.setActionId(cursor.getString(1));
          String serialised = cursor.getString(2);
          action.setSerialised(serialised);
          action.setProfileName(cursor.getString(3));
          action.setMinProfileVersion(cursor.getInt(4));
          action.setCvcqlVersion(cursor.getString(5));
          action.setExpires(cursor.getLong(6));
          byte[] bitmapBytes = cursor.getBlob(7);
          if (bitmapBytes != null && bitmapBytes.length > 0)
          {
            action.setBitmap(BitmapUtils.fromBytes(bitmapBytes));
          }
          action.setAbsoluteTimestamp(cursor.getLong(8));
          action.setActionTimestamp(cursor.getLong(9));
          action.setErrorTimestamp(cursor.getLong(10));
          action.setOffset(cursor.getLong(11));
          action.setActionQueued(cursor.getInt(12) == 1);
          action.setActionDisplayed(cursor.getInt(13) == 1);
          action.setActionClicked(cursor.getInt(14) == 1);
          action.setActionDismissed(cursor.getInt(15) == 1);
          action.setActionForeground((cursor.getInt(16) == 1));
          action.setActionType(CvcqlAction.Type.valueOf(cursor.getString(17)));
          action.setActionVersion(cursor.getInt(18));
          action.setActionError(cursor.getInt(19));
          action.setReceivedTimestamp(cursor.getLong(20));
          // The serialised text is parsed with no emptiness test, so a row that fails to parse
          // ends the loop through the catch, and only the actions added before it are returned.
          CvcqlPayload cvcqlPayload = jsonConverter.fromJson(serialised, CvcqlProfileAction.class).getCvcqlNotification().getPayload();
          action.setCvcqlPayload(cvcqlPayload);
          actives.add(action);
          cursor.moveToNext();
        }
        cursor.close();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen()) {
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return actives;
  }

  /*
   * Returns the unexpired, error free, not displayed and not clicked actions
   * that are neither JOURNEY nor UNKNOWN, latest expiry first
   * */
  public List<ContainerAction> getDisplayableActions()
  {
    List<ContainerAction> actives = androidx.appcompat.widget.c_2.m();
    try
    {
      openReadable();
      if (database.isOpen())
      {
        // Same filter as getActiveActions except for the type: the two NOT LIKE conditions leave
        // out JOURNEY and UNKNOWN, and every other type passes.
        String clause = "expiry > ? AND action_error = ? AND actioned_displayed = ? AND actioned_clicked = ? AND action_type NOT LIKE ? AND action_type NOT LIKE ?";
        // The cutoff is the clock time read once, when the arguments are built.
        String[] whereArgs = new String[]{Long.toString(System.currentTimeMillis()), Integer.toString(0), Integer.toString(0), Integer.toString(0), CvcqlAction.Type.JOURNEY.name(), CvcqlAction.Type.UNKNOWN.name()};
        final Cursor cursor = database.query(CURR_TABLE, columns, clause, whereArgs, null, null, "expiry DESC");
        final Gson jsonConverter = new Gson();
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          ContainerAction action = new ContainerAction();
          action.setActionId(cursor.getString(1));
          String serialised = cursor.getString(2);
          action.setSerialised(serialised);
          action.setProfileName(cursor.getString(3));
          action.setMinProfileVersion(cursor.getInt(4));
          action.setCvcqlVersion(cursor.getString(5));
          action.setExpires(cursor.getLong(6));
          byte[] bitmapBytes = cursor.getBlob(7);
          if (bitmapBytes != null && bitmapBytes.length > 0)
          {
            action.setBitmap(BitmapUtils.fromBytes(bitmapBytes));
          }
          action.setAbsoluteTimestamp(cursor.getLong(8));
          action.setActionTimestamp(cursor.getLong(9));
          action.setErrorTimestamp(cursor.getLong(10));
          action.setOffset(cursor.getLong(11));
          action.setActionQueued(cursor.getInt(12) == 1);
          action.setActionDisplayed(cursor.getInt(13) == 1);
          action.setActionClicked(cursor.getInt(14) == 1);
          action.setActionDismissed(cursor.getInt(15) == 1);
          action.setActionForeground((cursor.getInt(16) == 1));
          action.setActionType(CvcqlAction.Type.valueOf(cursor.getString(17)));
          action.setActionVersion(cursor.getInt(18));
          action.setActionError(cursor.getInt(19));
          action.setReceivedTimestamp(cursor.getLong(20));
          // As in getActiveActions, a parse failure ends the loop and the list built so far is
          // returned.
          CvcqlPayload cvcqlPayload = jsonConverter.fromJson(serialised, CvcqlProfileAction.class).getCvcqlNotification().getPayload();
          action.setCvcqlPayload(cvcqlPayload);
          actives.add(action);
          cursor.moveToNext();
        }
        cursor.close();
      }
    }
    catch (IllegalStateException ise) {
    }
    catch (SQLException sql) {
    }
    catch (Exception e) {
    }
    finally
    {
      try
      {
        if (database.isOpen()) {
          close();
        }
      }
      catch (Exception exc) {
      }
    }
    return actives;
  }
}
