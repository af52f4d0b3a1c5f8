/*
 * Holds a named program reminder and schedules it with AlarmManager as a daily, device-waking
 * broadcast to a given receiver class. A reminder round-trips through a "~"-separated description
 * string of name, display time and epoch milliseconds. The string constructor parses that string
 * without scheduling, while the other constructor and set schedule at once. enable and disable
 * build the PendingIntent from the same receiver, action and request code, so disable cancels what
 * enable registered.
 */
package app.media;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class ProgramReminder {

    public String name;
    public String timeText;
    public Date time;

    public ProgramReminder(Class broadcastReceiver, Context context, String name, String timeText, Date time) {
        set(broadcastReceiver, context, name, timeText, time);
    }

    /**
     * Needs at least three fields, with name and timeText free of "~" or the fields shift; a
     * non-numeric third field throws NumberFormatException.
     */
    public ProgramReminder(String descriptionText) {
        String[] split = descriptionText.split("~");
        this.name = split[0];
        this.timeText = split[1];
        this.time = new Date();
        this.time.setTime(Long.parseLong(split[2]));
    }

    public void disable( Class broadcastReceiver, Context context) {
        // Derived from the time the same way as in enable; extras take no part in PendingIntent
        // matching, so this intent without extras still matches.
        int reqCode = (int) time.getTime() / 60000;
        Intent alarmIntent = new Intent(context, broadcastReceiver);
        alarmIntent.setAction("Start");
        PendingIntent pi = PendingIntent.getBroadcast(context, reqCode, alarmIntent, 0);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(pi);
    }

    public void enable( Class broadcastReceiver, Context context) {
        Date now = new Date();
        long alarmTime = time.getTime();
        // A time that is not in the future schedules nothing.
        if (alarmTime > now.getTime()) {
            int reqCode = (int) alarmTime / 60000;
            Intent resultIntent = new Intent(context, broadcastReceiver);
            resultIntent.setAction("Start");
            resultIntent.putExtra("Id", name + String.valueOf(time.getTime()));
            resultIntent.putExtra("Title", "Program Reminder");
            resultIntent.putExtra("Message", name + " is starting now...");
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, reqCode, resultIntent, 0);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // First fires at alarmTime, then once a day after that.
            alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, resultPendingIntent);
        }
    }

    public String getDescriptionText() {
        return name + "~" + timeText + "~" + String.valueOf(time.getTime());
    }

    /**
     * Fields are assigned before enable reads time.
     */
    public void set(Class broadcastReceiver, Context context, String name, String timeText, Date time ) {
        this.name = name;
        this.timeText = timeText;
        this.time = time;
        enable( broadcastReceiver, context);
    }

}
