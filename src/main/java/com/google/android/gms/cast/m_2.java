/*
 * Moves one queue item, found by its item id, to a new index by sending a reorder request through
 * the channel's media channel. When the index lookup returns -1, or the item is already at the
 * target, the operation finishes with success and sends nothing. A negative index or a missing
 * media status finishes with code 2001. Otherwise the target index becomes the id of the item that
 * should follow, and the reply arrives through the shared callback from a().
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzan;
import com.google.android.gms.common.api.Status;

import dd.l0_2;

import java.util.Locale;

import org.json.JSONObject;

public final class m_2 extends r_2 {
    public final b_2 i;
    public final int f;
    public final int g;
    public final JSONObject h;

    public m_2(b_2 channel, com.google.android.gms.common.api.c_2 apiClient, int itemId, int newIndex, JSONObject customData) {
        super(channel, apiClient);
        this.i = channel;
        this.f = itemId;
        this.g = newIndex;
        this.h = customData;
    }

    @Override
    public final void zza(l0_2 client) throws zzan {
        // A result of -1 means the lookup on the channel found no position for this item id.
        int indexOfItemId = b_2.a(this.i, this.f);
        if (indexOfItemId == -1) {
            Status status = new Status(0);
            setResult(new q_2(status));
            return;
        }
        if (this.g < 0) {
            Status status2 = new Status(2001, String.format(Locale.ROOT, "Invalid request: Invalid newIndex %d.", Integer.valueOf(this.g)));
            setResult(new q_2(status2));
            return;
        }
        if (indexOfItemId == this.g) {
            Status status3 = new Status(0);
            setResult(new q_2(status3));
            return;
        }
        MediaStatus mediaStatus = this.i.getMediaStatus();
        if (mediaStatus == null) {
            Status status4 = new Status(2001, String.format(Locale.ROOT, "Invalid request: Invalid MediaStatus"));
            setResult(new q_2(status4));
            return;
        }
        // Look up the item that should follow the moved one
        int i = this.g;
        // Moving forward shifts the later items back by one, so the follower sits one slot further
        // on. Example: moving index 1 to 3 reads the item at index 4.
        if (i > indexOfItemId) {
            i++;
        }
        MediaQueueItem queueItem = mediaStatus.getQueueItem(i);
        // When no item exists at that position, 0 is sent as the follower id.
        int itemId = queueItem != null ? queueItem.getItemId() : 0;
        dd.p_2 resultCallback = a();
        this.i.b.zzz(resultCallback, new int[]{this.f}, itemId, this.h);
    }
}
