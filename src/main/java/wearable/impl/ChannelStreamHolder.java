/*
 * Keeps the latest transfer progress and a single SizeListener under one lock, so a listener that
 * is attached late still sees the most recent value.
 */
package wearable.impl;

import com.google.android.gms.common.internal.Preconditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public final class ChannelStreamHolder extends ChannelStreamStub {
    @Nullable
    @GuardedBy("lock")
    public SizeInfo dimensions;
    public final Object lock = new Object();
    @Nullable
    @GuardedBy("lock")
    public SizeListener channelListener;

    public ChannelStreamHolder() {
    }

    /**
     * Replaces any previous listener, and if progress has already arrived, calls the new listener
     * at once with the last SizeInfo; the listener runs after the lock is released.
     */
    public final void setListener(SizeListener channelListener) {
        SizeInfo sizeInfo;
        synchronized (this.lock) {
            this.channelListener = (SizeListener) Preconditions.checkNotNull(channelListener);
            sizeInfo = this.dimensions;
        }
        if (sizeInfo != null) {
            channelListener.onSizeChanged(sizeInfo);
        }
    }

    @Override
    public final void onTransferProgress(int bytesTransferred, int cumulativeTransferred) {
        SizeListener sizeListener;
        SizeInfo sizeInfo;
        synchronized (this.lock) {
            sizeListener = this.channelListener;
            // Each progress call stores a new SizeInfo before notifying, so a listener set later
            // replays it; for example, calls with (10,10) and then (5,15) leave the SizeInfo built
            // from 5 and 15.
            sizeInfo = new SizeInfo(bytesTransferred, cumulativeTransferred);
            this.dimensions = sizeInfo;
        }
        if (sizeListener != null) {
            sizeListener.onSizeChanged(sizeInfo);
        }
    }
}
