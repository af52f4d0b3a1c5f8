package locationupdates;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.LocationRequest;
import com.norrilor.serendipity.internal.receiver.LocationReceiver;

import java.util.List;

/**
 * The location requests and the PendingIntent that location updates are delivered through (to
 * LocationReceiver); kept statically so that removal uses the intent that was registered. The
 * registered flag tells whether the last request or removal succeeded.
 */
public class LocationCallbackHolder {
    public static final String ACTION = "com.norrilor.action.process.location";

    public static List<LocationRequest> requests;
    public static PendingIntent pendingIntent;
    public static volatile boolean registered;

    public PendingIntent getPendingIntent(Context context) {
        // Created once and then reused, so that a removal passes the same intent that was
        // registered.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, LocationReceiver.class).setAction(ACTION);
            // The explicit package keeps the broadcast within this app.
            intent.setPackage(context.getPackageName());
            // From Android 12 a mutability flag is required. The intent is mutable so that
            // location results can be added to it.
            pendingIntent = PendingIntent.getBroadcast(context, 81, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
}
