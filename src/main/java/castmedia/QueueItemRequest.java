/*
 * Sends a single item id to zzy by wrapping it in a one-element array. QueueRemoveRequest makes
 * the same call with a whole array of ids.
 */
package castmedia;

import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class QueueItemRequest extends RemoteRequest {

    public final Config client;
    public final int itemId;
    public final JSONObject customData;

    public QueueItemRequest(Config client, int itemId,
            JSONObject customData) {
        super(client, false);
        this.client = client;
        this.itemId = itemId;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        client.sessionChannel.zzy(
                getResultListener(),
                new int[]{itemId},
                customData);
    }
}
