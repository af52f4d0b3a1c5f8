/*
 * On BOOT_COMPLETED, reads the alarms held by an AlarmScheduler and either enables or disables
 * each one against the receiver class a subclass supplies through getAlarmReceiverClass. One-off
 * alarms whose time has passed are turned off, while repeating ones are enabled again even if
 * their last time was missed.
 */
package com.renvolia.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.strings.StringResources;

import java.util.Date;

import app.media.AlarmEntry;
import app.media.AlarmScheduler;
import app.media.Logger;

public abstract class DeviceBootReceiver extends BroadcastReceiver {

    /**
     * Subclasses return the receiver class passed to every enableAlarm and disableAlarm call.
     */
    public abstract Class getAlarmReceiverClass();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            context.getString(StringResources.app_name);
            reAssignAlarms(context, new AlarmScheduler(context));
        }
    }

    public void reAssignAlarms(final Context context, final AlarmScheduler alarmScheduler) {

        if (alarmScheduler != null && alarmScheduler.getAlarms() != null) {

            Logger.d("Re-Assign Alarms");

            AlarmEntry[] alarms = alarmScheduler.getAlarms();
            for (int i = 0; i < alarms.length; i++) {
                AlarmEntry entry = alarms[i];
                Logger.d(entry.toString());

                Date now = new Date();
                // An alarm counts as expired if it is due less than 30 seconds from now; one due
                // 20 seconds after boot is treated as missed.
                boolean expired = entry.alarmTime < (now.getTime() + 30000);
                if (expired)
                    Logger.d("Missed last alarm");
                // A repeating alarm stays enabled after a miss; only one-off alarms are switched
                // off here.
                if (entry.oneOff && expired) {
                    Logger.d("Alarm is one off");
                    entry.enabled = false;
                }
                if (entry.enabled) {
                    Logger.d("Alarm re-enabled");
                    alarmScheduler.enableAlarm(getAlarmReceiverClass(), context, entry.id);
                } else {
                    Logger.d("Alarm disabled");
                    alarmScheduler.disableAlarm(getAlarmReceiverClass(), context, entry.id);
                }
            }
        }
    }

}
