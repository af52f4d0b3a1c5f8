/*
 * Fans out media channel events to the client's status listeners and callbacks. Metadata and
 * status events first refresh the ad state of the current MediaStatus and MediaInfo, so listeners
 * read updated ad data. Status events also start or stop each pending progress callback, depending
 * on whether a media session exists. For events that reach both groups, every status listener is
 * notified before any callback. Error, queue-change and item events reach only the callbacks.
 */
package castmedia;

import com.google.android.gms.cast.AdBreakInfo;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import castinternal.RemoteMediaClientEvents;

import java.util.List;

/**
 * Forwards media channel events to the client's status listeners and callbacks.
 */
public final class RemoteMediaClientForwarder implements RemoteMediaClientEvents {
    /**
     * The client whose statusListeners, callbacks and pendingProgressCallbacks are read on every
     * event.
     */
    public final Config client;

    public RemoteMediaClientForwarder(Config client) {
        this.client = client;
    }

    @Override
    public final void onMetadataChanged() {
        // Ad state is refreshed first so that listeners reading metadata see the parsed ad breaks.
        refreshAdState();
        for (Config.RemoteMediaStatusListener listener : client.statusListeners) {
            listener.onMetadataUpdated();
        }
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onMetadataUpdated();
        }
    }

    @Override
    public final void onStatusChanged() {
        refreshAdState();
        Config client = this.client;
        for (PendingProgressCallback pendingCallback : client.pendingProgressCallbacks.values()) {
            // Starts the repeating task when a session exists and the task is not yet running.
            // When the session is gone, the task is removed and the flag cleared, so no timer
            // keeps running without a session.
            if (client.hasMediaSession() && !pendingCallback.scheduled) {
                pendingCallback.schedule();
            } else if (!client.hasMediaSession() && pendingCallback.scheduled) {
                pendingCallback.client.handler.removeCallbacks(pendingCallback.timeoutTask);
                pendingCallback.scheduled = false;
            }
            // While buffering, with a pending action, while paused or while loading the next item,
            // a scheduled entry also notifies its listeners right away, in addition to its timed
            // runs.
            if (pendingCallback.scheduled
                    && (client.isBuffering() || client.isPendingAction() || client.isPaused() || client.isLoadingNextItem())) {
                client.notifyProgressCallbacks(pendingCallback.pendingListeners);
            }
        }
        for (Config.RemoteMediaStatusListener listener : this.client.statusListeners) {
            listener.onStatusUpdated();
        }
        for (Config.RemoteMediaClientCallback callback : this.client.callbacks) {
            callback.onStatusUpdated();
        }
    }

    @Override
    public final void onAdBreakStatusChanged() {
        for (Config.RemoteMediaStatusListener listener : client.statusListeners) {
            listener.onAdBreakStatusUpdated();
        }
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onAdBreakStatusUpdated();
        }
    }

    @Override
    public final void onMediaErrorReceived(MediaError error) {
        // Media errors go only to the callbacks; the status listeners are not told.
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onMediaError(error);
        }
    }

    @Override
    public final void onQueueStatusChanged() {
        for (Config.RemoteMediaStatusListener listener : client.statusListeners) {
            listener.onQueueStatusUpdated();
        }
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onQueueStatusUpdated();
        }
    }

    @Override
    public final void onPreloadChanged() {
        for (Config.RemoteMediaStatusListener listener : client.statusListeners) {
            listener.onPreloadStatusUpdated();
        }
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onPreloadStatusUpdated();
        }
    }

    @Override
    public final void onQueueChanged() {
        // Queue content events from here on reach only the callbacks, with their arguments passed
        // unchanged.
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onQueueChanged();
        }
    }

    @Override
    public final void onItemsInserted(int[] itemIds, int i) {
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onItemsInserted(itemIds, i);
        }
    }

    @Override
    public final void onItemsRemoved(int[] itemIds) {
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onItemsRemoved(itemIds);
        }
    }

    @Override
    public final void onItemsUpdated(int[] itemIds) {
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onItemsUpdated(itemIds);
        }
    }

    @Override
    public final void onQueueItemsUpdated(MediaQueueItem[] items) {
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onQueueItemsUpdated(items);
        }
    }

    @Override
    public final void onItemsReordered(List<Integer> reorderedIds, List<Integer> reorderedIndices, int movedCurrentItemIndex) {
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onItemsReordered(reorderedIds, reorderedIndices, movedCurrentItemIndex);
        }
    }

    @Override
    public final void onItemsDeleted(int[] itemIds) {
        for (Config.RemoteMediaClientCallback callback : client.callbacks) {
            callback.onItemsDeleted(itemIds);
        }
    }

    /**
     * Acts only when the client has an adBreakParser and a current MediaStatus. The parser's
     * playing-ad flag is written into the status, and its parsed ad breaks into the MediaInfo when
     * one exists. With no parser or no status nothing changes, and a null MediaInfo only skips the
     * ad breaks.
     */
    public final void refreshAdState() {
        Config client = this.client;
        if (client.adBreakParser != null) {
            MediaStatus mediaStatus = client.getMediaStatus();
            if (mediaStatus != null) {
                mediaStatus.getWriter().setIsPlayingAd(this.client.adBreakParser.parseIsPlayingAdFromMediaStatus(mediaStatus));
                List<AdBreakInfo> adBreakInfos =
                        this.client.adBreakParser.parseAdBreaksFromMediaStatus(mediaStatus);
                MediaInfo mediaInfo = this.client.getMediaInfo();
                if (mediaInfo != null) {
                    mediaInfo.getWriter().setAdBreaks(adBreakInfos);
                }
            }
        }
    }
}
