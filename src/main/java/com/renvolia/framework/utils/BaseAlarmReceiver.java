/*
 * Handles a fired alarm broadcast by finding the saved alarm whose id matches the intent's
 * "AlarmId" extra and that repeats on today's weekday, then launching the app's launch activity
 * with that alarm's details. Alarms are stored as strings in the "Alarms" preferences and parsed
 * into AlarmEntry objects one at a time.
 */
package com.renvolia.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import app.streaming.Preferences;

import app.media.AlarmEntry;

/**
 * Alarm receiver for timed alerts
 *
 */
public class BaseAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        final Preferences preferences = new Preferences();
        preferences.load(context, "Alarms");

        int day = -1;
        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives an index
        // 0 to 6 into repeatDays; Monday becomes 1.
        day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        final int _id = intent.getIntExtra("AlarmId", -1);
        final Map<String, ?> allEntries = preferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            final AlarmEntry alarmEntry = new AlarmEntry((String) entry.getValue());
            if (_id == alarmEntry.id && alarmEntry.repeatDays[day]) {
                // A one-off alarm is deleted from storage before launching, keyed by the intent's
                // id, which equals the entry's id at this point.
                if (alarmEntry.oneOff) {
                    preferences.delete(String.valueOf(_id));
                    preferences.save();
                }
                final Intent in = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // NEW_TASK is needed to start an activity from a receiver's context.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("AlarmId", alarmEntry.id);
                if (alarmEntry.stationId != null)
                    in.putExtra("StationId", alarmEntry.stationId);
                in.putExtra("SnoozeMins", alarmEntry.snoozeMins);
                context.startActivity(in);
                // Stops at the first match, so only one launch happens even if two entries share
                // an id.
                break;
            }
        }
    }
}
