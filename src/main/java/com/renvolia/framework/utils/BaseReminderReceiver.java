/*
 * Posts a notification with the default sound for a reminder broadcast, then deletes that reminder
 * from the "Reminders" preferences. The title and message come from the intent extras with fixed
 * fallbacks, and tapping the notification opens the app's launch activity.
 */
package com.renvolia.framework.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.streaming.Preferences;
import resources.Config;

import androidx.core.app.NotificationCompat;

/**
 * Reminder receiver for timed alerts
 *
 */
public class BaseReminderReceiver extends BroadcastReceiver {
    public NotificationManager notificationManager;
    /**
     * All reminders share this id, so a new reminder replaces one still shown rather than adding a
     * second.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept in a field but reassigned on every broadcast, so it holds the manager from the
        // latest call.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final Preferences preferences = new Preferences();
        preferences.load(context, "Reminders");

        final Bundle extras = intent.getExtras();
        // "Id" is the preferences key deleted once the notification is posted.
        final String id = extras.getString("Id");
        final String title = extras.getString("Title");
        final String description = extras.getString("Message");

        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(Config.status)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(contentIntent)
                .setContentText(description == null ? "Programme starting soon..." : description)
                .setContentTitle(title == null ? "Programme reminder" : title);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

        preferences.delete(id);
        preferences.save();
    }
}
