/*
 * One object implements many single-method callback interfaces, and each method reads the stored
 * target in its own way. Callers create it with the target type that the invoked interface
 * expects, such as a Map for apply, a CountDownLatch for then or a subtitle decoder for
 * releaseOutputBuffer. Calling a method whose cast does not match the target throws
 * ClassCastException. Kind is read only by execute; DispatchRunnable builds kind 2 around a
 * WorkInitializer for the scheduling pass.
 */
package app.media2;

import android.database.Cursor;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteProviderService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import analytics.AnalyticsEventLogger;

import cache.CacheWriter;

import cast.CastPlayer;

import crashlytics.Utils;

import decoder.OutputBuffer;
import decoder.SimpleDecoder;

import events.AnalyticsProxy;

import extractor.BinarySearchSeeker;
import extractor.FlacStreamMetadata;

import persistence.EventStore;
import persistence.SQLiteEventStore;

import player.BasePlayer;
import player.Player;

import runtime.TransportContext;

import scheduling.WorkInitializer;

import synchronization.SynchronizationGuard;

import tasks.Continuation;
import tasks.Task;

import text.SimpleSubtitleDecoder;
import text.SubtitleOutputBuffer;

import transport.Encoding;

public final class MultiCallback implements androidx.mediarouter.media.e_2.b_2.e_3, SynchronizationGuard.CriticalSection,
        SQLiteEventStore.Function, BasePlayer.ListenerInvocation, BinarySearchSeeker.SeekTimestampConverter,
        CacheWriter.ProgressListener, OutputBuffer.Owner, AnalyticsEventLogger, Continuation {

    /**
     * Chooses between the cleanup and scheduling branches of execute; no other method reads it.
     */
    public final int kind;
    public final Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void a(androidx.mediarouter.media.e_2.b_2 controller, androidx.mediarouter.media.d_2 descriptor,
            Collection routes) {
        ((MediaRouteProviderService.b_2) this.target).e.g(controller, descriptor, routes);
    }

    @Override
    public Object apply(Object in) {
        // The target is the caller's map, which is filled in place; apply always returns null.
        Map metadataByEventId = (Map) this.target;
        Cursor cursor = (Cursor) in;
        Encoding encoding = SQLiteEventStore.PROTOBUF_ENCODING;
        // Group the metadata rows by the event id in the first column.
        while (cursor.moveToNext()) {
            // Example: rows (7,"a","x") and (7,"b","y") leave the key 7 mapped to one set holding
            // both Metadata. A new set is created only on the first row seen for an id.
            long eventId = cursor.getLong(0);
            Set metadata = (Set) metadataByEventId.get(eventId);
            if (metadata == null) {
                metadata = new HashSet<>();
                metadataByEventId.put(eventId, metadata);
            }
            metadata.add(new SQLiteEventStore.Metadata(cursor.getString(1), cursor.getString(2)));
        }
        return null;
    }

    @Override
    public Object execute() {
        switch (kind) {
            case 1:
                // Kind 1 returns the store's cleanUp result as the critical section's value.
                return ((EventStore) target).cleanUp();
            // Every other kind, including the 2 used by DispatchRunnable, schedules each active
            // context with the value 1 and returns null.
            default: {
                WorkInitializer initializer = (WorkInitializer) target;
                for (TransportContext transportContext : initializer.store.loadActiveContexts()) {
                    initializer.scheduler.schedule(transportContext, 1);
                }
                return null;
            }
        }
    }

    @Override
    public void invokeListener(Player.EventListener listener) {
        CastPlayer castPlayer = (CastPlayer) target;
        // Reports the cast player's current track groups and selection to each listener this
        // invocation is applied to.
        listener.onTracksChanged(castPlayer.currentTrackGroups, castPlayer.currentTrackSelection);
    }

    @Override
    public void logEvent(String str, Bundle bundle) {
        ((AnalyticsProxy) target).eventLogger.logEvent(str, bundle);
    }

    @Override
    public void onProgress(long contentLength, long bytesCached, long newBytesCached) {
        com.google.android.exoplayer2.offline.d_2.a_2 progressListener = ((com.google.android.exoplayer2.offline.e_2) target).f;
        // With no listener set, progress updates are dropped.
        if (progressListener != null) {
            // The percentage is bytesCached*100/contentLength, or -1 when the length is unknown
            // (-1) or zero, which avoids a division by zero; for example, 250 of 1000 bytes gives
            // 25.0.
            progressListener.onProgress(contentLength, bytesCached,
                    contentLength != -1L && contentLength != 0L ? bytesCached * 100.0F / contentLength : -1.0F);
        }
    }

    @Override
    public void releaseOutputBuffer(OutputBuffer outputBuffer) {
        SimpleDecoder decoder = (SimpleSubtitleDecoder) target;
        SubtitleOutputBuffer subtitleBuffer = (SubtitleOutputBuffer) outputBuffer;
        // The buffer is returned under the decoder lock because the free-buffer array and its
        // count are shared state.
        synchronized (decoder.lock) {
            subtitleBuffer.clear();
            // This assumes there is a free slot: the count is used as the array index and then
            // grows by one.
            decoder.availableOutputBuffers[decoder.availableOutputBufferCount] = subtitleBuffer;
            decoder.availableOutputBufferCount++;
            decoder.maybeNotifyDecodeLoop();
        }
    }

    @Override
    public Object then(Task task) {
        CountDownLatch latch = (CountDownLatch) target;
        ExecutorService executor = Utils.TIMEOUT_EXECUTOR;
        // Completion only counts the latch down; the task's result or failure is ignored, and null
        // is returned.
        latch.countDown();
        return null;
    }

    @Override
    public long timeUsToTargetTime(long timeUs) {
        // Converts a time in microseconds to a FLAC sample number, which the binary search seeker
        // uses as its search target.
        return ((FlacStreamMetadata) target).getSampleNumber(timeUs);
    }
}
