/*
 * Reschedules alarms after boot for every displayable stored action. A worker thread reads the
 * actions from ActionDatabase under the shared actions lock. It then sets one RTC_WAKEUP window
 * alarm per action at that action's absolute timestamp, and each alarm fires a broadcast to
 * SerendipityAlarmReceiver carrying the action id.
 */
package com.norrilor.serendipity.internal.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;

import app.analytics.storage.PreferenceStore;

import actionstore.ActionDatabase;
import actionstore.CacheSync;

import common.StringUtils;

import java.util.List;
import java.util.UUID;

/**
 * <p>
 * Notifications are RTC_WAKEUP, i.e. they're UTC based timestamps.
 * Alarms are set with a window of 60 seconds.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    public static final String TAG = "BootCompletedReceiver";

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Alarms set with AlarmManager do not survive a reboot, so they are rebuilt here from the
        // stored actions. The work runs off the main thread because it reads the database.
        Thread bootActionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceStore store = new PreferenceStore(context);

                List<ContainerAction> actions;
                // Only the database read is held under ACTIONS_LOCK; scheduling happens after the
                // lock is released.
                synchronized (CacheSync.ACTIONS_LOCK) {
                    actions = new ActionDatabase(context).getDisplayableActions();
                }

                if (StringUtils.isNotEmpty(actions)) {

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context
                            .ALARM_SERVICE);

                    for (ContainerAction action : actions) {

                        PendingIntent pendingIntent = getPendingIntent(context, action.getActionId());

                        // The alarm may fire anywhere in the 60,000 ms window that starts at the
                        // action's timestamp; a timestamp already in the past makes it fire
                        // promptly.
                        alarmManager.setWindow(AlarmManager.RTC_WAKEUP, action.getAbsoluteTimestamp(),
                                60000, pendingIntent);
                    }
                }
            }
        });
        bootActionThread.start();
    }

    private PendingIntent getPendingIntent(Context context, String actionId) {

        Intent intent = new Intent(context, SerendipityAlarmReceiver.class);
        // This extra name and the action string set next must match what SerendipityAlarmReceiver
        // checks, or the alarm is ignored there.
        intent.putExtra("EXTRA_SERENDIPITY_ACTION_ID", actionId);
        intent.setAction("com.norrilor.serendipity.internal.NOTIFICATION");
        intent.setPackage(context.getPackageName());

        // Intents that differ only in extras count as equal for PendingIntent matching, so each
        // alarm gets a random request code. With a fixed code, FLAG_UPDATE_CURRENT would make
        // every alarm share one PendingIntent carrying the last action id.
        return PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), intent, PendingIntent
                .FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
