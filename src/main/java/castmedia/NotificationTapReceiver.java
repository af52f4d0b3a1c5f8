/*
 * When a broadcast arrives, opens the activity named in the intent's targetActivity extra by
 * building a PendingIntent and sending it. Whether the target is launched alone or after its
 * parent stack depends on service.o.zzf().
 */
package castmedia;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.framework.media.MediaNotificationService;
import com.google.android.gms.internal.cast.l0_2;

import com.google.android.gms.common.internal.Preconditions;

import backstack.PendingStackBuilder;

/**
 * A {@link BroadcastReceiver} that starts the activity named by the {@code targetActivity}
 * extra through a {@link PendingIntent}.
 */
public final class NotificationTapReceiver extends BroadcastReceiver {
    public final MediaNotificationService service;

    public NotificationTapReceiver(MediaNotificationService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing extra makes checkNotNull throw, so the broadcast must carry targetActivity.
        ComponentName targetActivity =
                Preconditions.checkNotNull((ComponentName) intent.getParcelableExtra("targetActivity"));
        Intent targetIntent = new Intent();
        targetIntent.setComponent(targetActivity);
        PendingIntent pendingIntent = null;
        if (service.o.zzf()) {
            // SINGLE_TOP together with CLEAR_TOP brings an existing instance of the target to the
            // front and removes the activities above it, instead of stacking a new copy.
            targetIntent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT, combined with l0_2.zza, makes an existing PendingIntent with
            // request code 1 take this intent's data.
            pendingIntent =
                    l0_2.zza(context, 1, targetIntent, l0_2.zza | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // In the other branch, the target intent is added after its parent stack through
            // PendingStackBuilder, using the same request code and flags.
            PendingStackBuilder pendingBackStackBuilder = PendingStackBuilder.create(service);
            pendingBackStackBuilder.addParentStack(targetActivity);
            pendingBackStackBuilder.addNextIntent(targetIntent);
            pendingIntent =
                    pendingBackStackBuilder.getPendingIntent(1,
                            l0_2.zza | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        try {
            // The fill-in intent adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an
            // activity is started from a non-activity context such as a receiver.
            Preconditions.checkNotNull(pendingIntent)
                         .send(context, 1, new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (PendingIntent.CanceledException e) {
            MediaNotificationService.q.d(e, "Sending PendingIntent failed");
        }
    }
}
