/*
 * Exercises AlarmScheduler together with Robolectric's ShadowAlarmManager. Alarms and reminders
 * are added, the armed PendingIntent is read back from the shadow, and the receivers are called
 * directly with the intent it saved. One test replays a reboot by cancelling the alarm and sending
 * ACTION_BOOT_COMPLETED. Another calls the boot receiver's reAssignAlarms on an entry whose time
 * has passed. Entries are read back through a newly built AlarmScheduler, so the assertions cover
 * what was stored and not only one instance's memory.
 */
package com.renvolia.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

import app.media.AlarmEntry;
import app.media.AlarmScheduler;

/**
 * Alarms: one is stored and armed, a reboot re-arms it through the manifest's boot receiver, and
 * when it fires the alarm receiver opens the app with the alarm's station.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    @Test
    public void storedAlarmIsReArmedAfterBootAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // One flag per weekday. All seven are true, so the alarm applies on every day.
        boolean[] everyDay = {true, true, true, true, true, true, true};

        // The hour of 7 and minute of 30 are checked below against the armed trigger time.
        new AlarmScheduler(app).addAlarm(BaseAlarmReceiver.class, app, everyDay, false, 7, 30);
        // A single add leaves exactly one alarm in the shadow's queue.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm armed = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(armed.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // a reboot loses the armed alarm; the boot broadcast arms it again
        alarmManager.cancel(armed.operation);
        // Cancelling empties the queue, so any alarm found after the broadcast must have been
        // armed by the boot receiver.
        assertNull(alarms.getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the looper is idled before looking for
        // the re-armed alarm.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm reArmed = alarms.getNextScheduledAlarm();
        assertNotNull(reArmed);
        at.setTimeInMillis(reArmed.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // Read through a new scheduler, entry 0 is still enabled after it has been re-armed.
        assertTrue(new AlarmScheduler(app).getAlarm(0).enabled);

        // the alarm fires: the app is opened with the alarm's id
        Intent fired = shadowOf(reArmed.operation).getSavedIntent();
        // The receiver is called directly with the intent saved in the alarm's PendingIntent, as
        // if AlarmManager had fired it.
        new BaseAlarmReceiver().onReceive(app, fired);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // A default of -1 makes a missing extra fail, since the expected id is 0.
        assertEquals(0, started.getIntExtra("AlarmId", -1));
    }

    @Test
    public void storedAlarmWithADashInItsNameIsReadBackWhole() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmScheduler scheduler = new AlarmScheduler(app);
        // Besides the time, this stores station id "12", 10 snooze minutes and a name containing a
        // dash, which must come back whole.
        scheduler.addAlarm(BaseAlarmReceiver.class, app, new boolean[7], true, 7, 30, "12", 10, "Wake-up call");

        AlarmEntry stored = new AlarmScheduler(app).getAlarm(0);
        assertEquals("Wake-up call", stored.name);
        assertEquals("12", stored.stationId);
        assertEquals(10, stored.snoozeMins);
        // Compared with the first scheduler's value, so the stored time matches the one computed
        // when the alarm was added without fixing that time here.
        assertEquals(scheduler.getAlarm(0).alarmTime, stored.alarmTime);
    }

    @Test
    public void reminderPostsItsNotificationAndIsForgotten() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One hour ahead, so the reminder is still in the future when it is armed.
        Date start = new Date(System.currentTimeMillis() + 3600000L);
        new AlarmScheduler(app).addReminder(BaseReminderReceiver.class, app, "Breakfast Show", "With Dan", start);
        ShadowAlarmManager.ScheduledAlarm armed = alarms.getNextScheduledAlarm();
        assertNotNull(armed);
        // The alarm fires exactly at the show's start, with no offset.
        assertEquals(start.getTime(), armed.triggerAtTime);
        assertTrue(new AlarmScheduler(app).containsReminder("Breakfast Show", start));

        new BaseReminderReceiver().onReceive(app, shadowOf(armed.operation).getSavedIntent());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // NOTIFICATION_ID is the id under which the reminder receiver posts.
        Notification posted = shadowOf(nm).getNotification(BaseReminderReceiver.NOTIFICATION_ID);
        assertEquals("Breakfast Show is starting now...", shadowOf(posted).getContentText().toString());
        assertNotNull("a device refuses a notification without a small icon", posted.getSmallIcon());
        // After it has fired, the reminder is no longer stored.
        assertFalse(new AlarmScheduler(app).containsReminder("Breakfast Show", start));
    }

    @Test
    public void expiredOneOffAlarmIsNotReArmed() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlarmScheduler scheduler = new AlarmScheduler(app);
        scheduler.addAlarm(BaseAlarmReceiver.class, app, new boolean[7], true, 7, 30);
        AlarmEntry entry = scheduler.getAlarm(0);
        // A time one second in the past, with enabled set to true, gives an alarm that has expired
        // but still looks active.
        entry.alarmTime = System.currentTimeMillis() - 1000;
        entry.enabled = true;

        new com.soldanex.thewave.receiver.BootReceiver().reAssignAlarms(app, scheduler);

        // The expired entry is disabled instead of being armed, so no alarm is queued.
        assertFalse(scheduler.getAlarm(0).enabled);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
