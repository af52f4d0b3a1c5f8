package actionstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionEntity;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import common.TimeUtils;
import security.KeyProvider;

/**
 * Encrypted store of the reported consumptions with their sent state: a consumption is kept
 * until an upload of it succeeds.
 */
public class ConsumptionStore extends SQLiteOpenHelper {
    private static final String TABLE = "consumption_cvc_table";
    /**
     * The order of these columns fixes the cursor indices read in query: 0 is consumption_id, 8
     * metadata, 9 casting.
     */
    private static final String[] COLUMNS = {"consumption_id", "media_asset_id", "action", "delivery",
            "timestamp", "offset", "play_head_position", "media_asset_duration", "metadata", "casting"};

    public final String key;

    public ConsumptionStore(Context context) {
        super(context, "consumption_cvc.db", null, 1);
        // The first element of the key pair is the passphrase every open of this database uses.
        key = KeyProvider.getKeyPair(context).first;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sl_sent defaults to 0, so every inserted row starts as unsent.
        db.execSQL("create table " + TABLE + "(_id integer primary key autoincrement, consumption_id text not null, "
                + "media_asset_id text, action text not null, delivery text not null, timestamp integer default 0, "
                + "offset integer default 0, play_head_position integer default 0, media_asset_duration integer default 0, "
                + "metadata text, casting integer default 0, sl_sent integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so consumptions still waiting to be sent are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores a reported consumption as unsent; returns its row id (-1 on failure). */
    public long insert(Consumption consumption) {
        // A consumption without a timestamp is stored with the time of the insert.
        long timestamp = consumption.getTimestamp() != null ? consumption.getTimestamp().getTime() : System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // Each row gets a new random id; markSent finds rows only by this id.
        values.put("consumption_id", UUID.randomUUID().toString());
        values.put("media_asset_id", consumption.getMediaAssetId());
        // The enum constant names are stored and read back with valueOf, so renaming a constant
        // makes reading older rows throw.
        values.put("action", consumption.getAction().name());
        values.put("delivery", consumption.getDelivery().name());
        values.put("timestamp", timestamp);
        // The offset is the one current at insert time, not at the consumption's timestamp.
        values.put("offset", TimeUtils.currentOffset());
        values.put("play_head_position", consumption.getPlayHeadPosition());
        values.put("media_asset_duration", consumption.getMediaAssetDuration());
        // Missing metadata is stored as an empty JSON object.
        values.put("metadata", consumption.getMetaData() != null ? consumption.getMetaData().toString() : "{}");
        values.put("casting", consumption.isCasting() ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase(key);
        try {
            return db.insert(TABLE, null, values);
        } finally {
            db.close();
        }
    }

    /** The consumptions that no upload has carried yet, oldest first. */
    public List<ContainerConsumption> getUnsent() {
        return query("sl_sent = 0");
    }

    /** Every stored consumption, oldest first. */
    public List<ContainerConsumption> getAll() {
        return query(null);
    }

    private List<ContainerConsumption> query(String selection) {
        List<ContainerConsumption> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase(key);
        try {
            Cursor cursor = db.query(TABLE, COLUMNS, selection, null, null, null, "timestamp ASC");
            while (cursor.moveToNext()) {
                JSONObject metadata;
                try {
                    // Metadata that is NULL or not valid JSON is read as an empty object.
                    metadata = new JSONObject(cursor.getString(8));
                } catch (JSONException | NullPointerException e) {
                    metadata = new JSONObject();
                }
                ContainerConsumption item = new ContainerConsumption(cursor.getString(0), cursor.getString(1),
                        cursor.getString(1), Consumption.Action.valueOf(cursor.getString(2)),
                        Consumption.Delivery.valueOf(cursor.getString(3)), cursor.getLong(4), cursor.getLong(5),
                        cursor.getLong(6), cursor.getLong(7), metadata);
                // casting is stored as 1 or 0.
                item.setCasting(cursor.getInt(9) == 1);
                result.add(item);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return result;
    }

    /** Sets the sent state of the consumptions that the upload carried. */
    public int markSent(RetrofitConsumption consumption, boolean sent) {
        int updated = 0;
        // With no upload or no entities, nothing is changed and 0 is returned.
        if (consumption == null || consumption.getConsumptionEntities() == null) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase(key);
        try {
            ContentValues values = new ContentValues();
            values.put("sl_sent", sent ? 1 : 0);
            for (RetrofitConsumptionEntity entity : consumption.getConsumptionEntities()) {
                // Ids not in the table update no rows, so the total counts only rows found.
                updated += db.update(TABLE, values, "consumption_id = ?", new String[]{entity.getConsumptionId()});
            }
        } finally {
            db.close();
        }
        return updated;
    }
}
