/*
 * Removes items by sending the id array and custom data to zzy, the same call QueueItemRequest
 * makes for a single id.
 */
package castmedia;

import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class QueueRemoveRequest extends RemoteRequest {

    public final Config client;
    public final int[] itemIds;
    public final JSONObject customData;

    public QueueRemoveRequest(Config client, int[] itemIds,
            JSONObject customData) {
        super(client, false);
        this.client = client;
        this.itemIds = itemIds;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        // The array is passed through as given, so its order and any duplicates reach zzy
        // unchanged.
        client.sessionChannel.zzy(
                getResultListener(),
                itemIds,
                customData);
    }
}
