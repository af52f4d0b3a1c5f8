/*
 * Moves the given item ids by passing them, with insertBeforeIndex and the custom data, to zzz
 * without checking any of them.
 */
package castmedia;

import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class QueueMoveRequest extends RemoteRequest {

    public final Config client;
    public final int[] itemIds;
    public final int insertBeforeIndex;
    public final JSONObject customData;

    public QueueMoveRequest(Config client, int[] itemIds,
            int insertBeforeIndex, JSONObject customData) {
        super(client, false);
        this.client = client;
        this.itemIds = itemIds;
        this.insertBeforeIndex = insertBeforeIndex;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        // QueueReorderRequest reaches the same zzz call, but there the third argument is an item
        // id looked up from a queue index.
        client.sessionChannel.zzz(
                getResultListener(),
                itemIds,
                insertBeforeIndex,
                customData);
    }
}
