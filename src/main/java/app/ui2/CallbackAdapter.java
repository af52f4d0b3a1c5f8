/*
 * Adapts one target object to several unrelated callback interfaces. Methods that use target cast
 * it to the type their interface needs, so a call that does not fit the wrapped object throws
 * ClassCastException. Cast events go to the player's registered listeners and loaded bitmaps go to
 * an image handler. The remaining methods answer segment-index, connection, debug-logging,
 * location-result and task-continuation calls.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.firebase.messaging.FirebaseMessaging;

import app.api.call.ClientState;
import app.api.call.ThrowingBiConsumer;
import app.measurement.BaseAppContext;
import app.measurement.DebugLogCheck;

import castclient.RemoteMediaClientEvents;

import castimage.BitmapCallback;
import castimage.ImageHandler;

import connection.ConnectionStatus;

import dash.SegmentIndex;

import dashmanifest.RangedUri;

import fcm.MessagingMetadata;

import location.LocationApiClient;

import tasks.Continuation;
import tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class CallbackAdapter implements SegmentIndex, BitmapCallback, RemoteMediaClientEvents, ConnectionStatus, ThrowingBiConsumer, DebugLogCheck, Continuation {

    public final Object target;

    public CallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void onAdBreakStatusUpdated() {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ImageHandler) target).onImageLoaded(bitmap, 3);
    }

    @Override
    public void onMediaError(MediaError error) {

    }

    @Override
    public void onMetadataUpdated() {
        // The listener slot is read at call time, so a listener set or cleared on the player later
        // is honoured; an empty slot makes the event a no-op.
        RemoteMediaPlayer.OnMetadataUpdatedListener listener = ((RemoteMediaPlayer) target).f;
        if (listener != null)
            listener.onMetadataUpdated();
    }

    @Override
    public void onPreloadStatusUpdated() {
        // Same null-guarded forwarding as the metadata event, using the preload listener slot.
        RemoteMediaPlayer.OnPreloadStatusUpdatedListener preloadListener = ((RemoteMediaPlayer) target).d;
        if (preloadListener != null)
            preloadListener.onPreloadStatusUpdated();
    }

    @Override
    public void onQueueItemIdsReceived(int[] itemIds) {

    }

    @Override
    public void onQueueItemsInsertedInCurrentOrder(int[] itemIds, int insertBeforeItemId) {

    }

    @Override
    public void onQueueItemsReceived(MediaQueueItem[] items) {

    }

    @Override
    public void onQueueItemsRemoved(int[] itemIds) {

    }

    @Override
    public void onQueueItemsReordered(List itemIds, List reorderedItemIds, int insertBeforeItemId) {

    }

    @Override
    public void onQueueItemsUpdated(int[] itemIds) {

    }

    @Override
    public void onQueueStatusUpdated() {
        // Same null-guarded forwarding, using the queue-status listener slot.
        RemoteMediaPlayer.OnQueueStatusUpdatedListener queueListener = ((RemoteMediaPlayer) target).e;
        if (queueListener != null)
            queueListener.onQueueStatusUpdated();
    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    @Override
    public void onStatusUpdated() {
        // Same null-guarded forwarding, using the status listener slot.
        RemoteMediaPlayer.OnStatusUpdatedListener statusListener = ((RemoteMediaPlayer) target).g;
        if (statusListener != null)
            statusListener.onStatusUpdated();
    }

    @Override
    public boolean isDebugLoggable() {
        // isReady short-circuits, so getLogger is reached only on a ready context; level 3 is
        // Android's DEBUG level.
        return ((BaseAppContext) target).isReady() && Log.isLoggable(((BaseAppContext) target).getLogger().getLogTag(), 3);
    }

    @Override
    public boolean isConnected() {
        return ((ClientState) target).isConnected();
    }

    @Override
    public void accept(Object o, Object o2) {

        // Completes o2, a TaskCompletionSource, with what zzz on o returns when given the client's
        // b field.
        com.google.android.gms.common.api.b_2 holder = (LocationApiClient) target;
        ((TaskCompletionSource) o2).setResult(((com.google.android.gms.internal.location.z_2) o).zzz(holder.b));

    }

    @Override
    public RangedUri getSegmentUrl(long segment) {
        // Returns target for every segment number, because this index describes a single segment
        // covering the whole period.
        return (RangedUri) target;
    }

    @Override
    public long getFirstSegmentNum() {
        // Number of the single segment; getSegmentNum and getTimeUs also return 0 for it.
        return 0;
    }

    @Override
    public int getSegmentCount(long periodDuration) {
        // Reports one segment whatever the period length.
        return 1;
    }

    @Override
    public long getSegmentNum(long timeUs, long periodDurationUs) {
        return 0;
    }

    @Override
    public long getTimeUs(long segmentNum) {
        return 0;
    }

    @Override
    public long getDurationUs(long segmentNum, long periodDurationUs) {
        // The single segment spans the whole period: for periodDurationUs 30000000, segment 0
        // lasts 30000000 microseconds.
        return periodDurationUs;
    }

    @Override
    public boolean isExplicit() {
        // Reports the segments as defined explicitly by this index.
        return true;
    }

    @Override
    public Object then(Task task) {

        // Removes one persisted entry from the messaging store, keyed by messaging.c() together
        // with the sender id read from messaging.a.
        FirebaseMessaging messaging = (FirebaseMessaging) target;

        com.google.firebase.messaging.d_2 store = FirebaseMessaging.n;
        String scope = messaging.c();
        String appKey = MessagingMetadata.getSenderId(messaging.a);

        // Locks on the shared store, so the key lookup and the removal are not interleaved with
        // other code that locks the same store.
        synchronized (store) {
            String entryKey = store.a(scope, appKey);
            SharedPreferences.Editor editor = store.a.edit();
            editor.remove(entryKey);
            // commit writes synchronously, so the entry is gone from storage before the
            // continuation returns its null result.
            editor.commit();
        }

        return null;
    }
}
