/*
 * Passes an item id, an index and a position straight to zzt. Unlike most requests here, it calls
 * the superclass constructor with true.
 */
package castmedia;

import com.google.android.gms.cast.internal.zzan;

public final class QueueJumpRequest extends RemoteRequest {

    public final Config client;
    public final int itemId;
    public final int index;
    public final int position;

    public QueueJumpRequest(Config client, int itemId, int index,
            int position) {
        super(client, true);
        this.client = client;
        this.itemId = itemId;
        this.index = index;
        this.position = position;
    }

    @Override
    public final void execute() throws zzan {
        // The three int values reach zzt in constructor order: itemId, then index, then position.
        client.sessionChannel.zzt(getResultListener(), itemId, index, position);
    }
}
