/*
 * Appends the given queue items by calling zzA with them as its fourth argument and fixed values
 * in the other slots.
 */
package castmedia;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class QueueAppendRequest extends RemoteRequest {

    public final Config client;
    public final MediaQueueItem[] queueItems;
    public final JSONObject customData;

    public QueueAppendRequest(Config client, MediaQueueItem[] queueItems,
            JSONObject customData) {
        super(client, false);
        this.client = client;
        this.queueItems = queueItems;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        // queueItems is passed on as given; a null or empty array is not checked here. customData
        // goes in the last slot, as in the other zzA requests.
        client.sessionChannel.zzA(
                getResultListener(),
                0,
                -1L,
                queueItems,
                0,
                false,
                null,
                customData);
    }
}
