/*
 * Base BroadcastReceiver that accepts only intents whose action equals
 * ACTION_SERENDIPITY_NOTIFICATION and that carry a non-null SerendipityNotification under
 * EXTRA_SERENDIPITY_NOTIFICATION. It then hands that notification and the application context to
 * the subclass's onRaiseNotification; any other intent returns without a call.
 */
package com.norrilor.serendipity.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrilor.serendipity.api.notification.SerendipityNotification;

abstract public class SerendipityReceiver extends BroadcastReceiver {

    public static final String TAG = "SerendipityReceiver";

    public static final String ACTION_SERENDIPITY_NOTIFICATION =
            "com.norrilor.serendipity.NOTIFICATION";

    public static final String EXTRA_SERENDIPITY_NOTIFICATION =
            "EXTRA_SERENDIPITY_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // A null, empty or whitespace-only action returns before equals is reached, so an intent
        // without an action never calls a method on null.
        if (action == null || action.trim().isEmpty()) {
            return;
        } else if (!action.equals(ACTION_SERENDIPITY_NOTIFICATION)) {
            return;
        }

        if (!intent.hasExtra(EXTRA_SERENDIPITY_NOTIFICATION)) {
            return;
        }

        // The cast expects the extra to be a SerendipityNotification; a null value under the key
        // is handled by the check below.
        SerendipityNotification notification =
                (SerendipityNotification)intent.getSerializableExtra(
                        EXTRA_SERENDIPITY_NOTIFICATION);
        if (notification == null) {
            return;
        }

        // provide the application context to the method.
        onRaiseNotification(context.getApplicationContext(), notification);
    }

    /**
     * Implement this method in subclass to listen for notifications
     * from serendipity SDK.
     *
     * @param context : Application context object.
     * @param serendipityNotification : The notification details.
     */
    abstract public void onRaiseNotification(Context context,
                                             SerendipityNotification serendipityNotification);
}
