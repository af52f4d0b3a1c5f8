/*
 * Inserts one queue item by wrapping it in a single-element array and calling zzw with the stored
 * index, position and custom data.
 */
package castmedia;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class QueueInsertRequest extends RemoteRequest {

    public final Config client;
    public final MediaQueueItem queueItem;
    public final int index;
    public final long position;
    public final JSONObject customData;

    public QueueInsertRequest(Config client, MediaQueueItem queueItem, int indexId,
            long position, JSONObject customData) {
        super(client, false);
        this.client = client;
        this.queueItem = queueItem;
        // The constructor parameter named indexId is kept as index and sent unchanged as the third
        // argument of zzw.
        this.index = indexId;
        this.position = position;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        // A one-element array is built on each execute, so zzw always receives exactly one item.
        client.sessionChannel.zzw(
                getResultListener(),
                new MediaQueueItem[] { queueItem },
                index,
                0,
                0,
                position,
                customData);
    }
}
