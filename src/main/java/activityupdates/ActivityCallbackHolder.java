package activityupdates;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.ActivityTransition;
import com.norrilor.serendipity.internal.receiver.ActivityTransitionReceiver;

import java.util.List;

/**
 * The activity transitions asked for and the PendingIntent that transitions are delivered through
 * (to ActivityTransitionReceiver); kept statically so that removal uses the registered intent.
 */
public class ActivityCallbackHolder {
    public static final String ACTION = "com.norrilor.action.process.activity";

    public static List<ActivityTransition> transitions;
    public static PendingIntent pendingIntent;
    /**
     * Written by the success and failure listeners and read elsewhere; volatile makes the last
     * write visible to other threads.
     */
    public static volatile boolean registered;

    public PendingIntent getPendingIntent(Context context) {
        // Made once and reused, so a removal passes the same PendingIntent that was registered.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, ActivityTransitionReceiver.class).setAction(ACTION);
            intent.setPackage(context.getPackageName());
            // From Android 12 the intent needs an explicit mutability flag; it is mutable so the
            // transition result can be added to it.
            pendingIntent = PendingIntent.getBroadcast(context, 82, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
}
