/*
 * Moves one queue item to a new index by turning that index into the id of the item it should be
 * placed before, then calling zzz. A negative target, or a move to the item's current index,
 * finishes locally with a MediaQueueResult and sends nothing.
 */
package castmedia;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.internal.zzan;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONObject;

public final class QueueReorderRequest extends RemoteRequest {

    public final Config client;
    public final int itemId;
    public final int newIndex;
    public final JSONObject customData;

    public QueueReorderRequest(Config client, int itemId,
            int newIndex, JSONObject customData) {
        super(client, false);
        this.client = client;
        this.itemId = itemId;
        this.newIndex = newIndex;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        int insertBeforeItemId;
        // checkMainThread throws unless this runs on the main thread, and it is called before the
        // queue is read.
        Preconditions.checkMainThread("Must be called from the main thread.");
        int index = this.client.getMediaQueue().indexOfItemWithId(itemId);
        if (index == -1) {
            // Not in the media queue yet: look the item up in the queue of the media status.
            MediaStatus queueStatus = Preconditions.checkNotNull(this.client.getMediaStatus());
            for (int position = 0; position < queueStatus.getQueueItemCount(); position++) {
                if (Preconditions.checkNotNull(queueStatus.getQueueItem(position)).getItemId() == itemId) {
                    index = position;
                    break;
                }
            }
        }
        // A negative target finishes with status 2001 and a message naming the value, for example
        // "Invalid newIndex -1.", without contacting the session channel.
        if (newIndex < 0) {
            Status status =
                    new Status(
                            2001,
                            String.format(
                                    Locale.ROOT, "Invalid request: Invalid newIndex %d.", newIndex));
            setResult(new MediaQueueResult(status));
        } else {
            // The same position means there is nothing to move, so a success Status(0) result is
            // set directly.
            if (index == newIndex) {
                Status status = new Status(0);
                setResult(new MediaQueueResult(status));
            } else {
                // Moving forward adds one because the item leaves its old slot. For example,
                // moving from index 2 to newIndex 4 anchors on the item at index 5, so the item
                // ends up at 4. Moving back anchors on newIndex itself.
                if (newIndex > index) {
                    index = newIndex + 1;
                } else {
                    index = newIndex;
                }
                Preconditions.checkMainThread("Must be called from the main thread.");
                insertBeforeItemId = this.client.getMediaQueue().itemIdAtIndex(index);
                // When itemIdAtIndex gives 0, the media status queue is tried at the same index.
                // If that has no item either, 0 is sent as the anchor id.
                if (insertBeforeItemId == 0) {
                    MediaStatus mediaStatus = this.client.getMediaStatus();
                    if (mediaStatus != null) {
                        MediaQueueItem mediaQueueItem = mediaStatus.getQueueItem(index);
                        if (mediaQueueItem != null) {
                            insertBeforeItemId = mediaQueueItem.getItemId();
                        } else {
                            insertBeforeItemId = 0;
                        }
                    } else {
                        insertBeforeItemId = 0;
                    }
                }
                client.sessionChannel.zzz(
                        getResultListener(),
                        new int[]{itemId},
                        insertBeforeItemId,
                        customData);
            }
        }
    }
}
