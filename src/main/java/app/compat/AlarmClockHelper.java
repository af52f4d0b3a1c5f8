package app.compat;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * Sets an exact alarm clock, which the system shows to the user and which fires even in idle mode.
 */
public final class AlarmClockHelper {

    private AlarmClockHelper() {
    }

    public static void setAlarmClock(AlarmManager manager, long triggerAtMillis, PendingIntent showIntent, PendingIntent operation) {
        // operation fires at triggerAtMillis, a wall-clock time; showIntent opens when the user
        // taps the alarm.
        manager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, showIntent), operation);
    }
}
