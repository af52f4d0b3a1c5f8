/*
 * Holds one alarm's settings, schedules and cancels it through the system AlarmManager, and
 * converts it to and from a dash-separated string. Both field-setting constructors go through
 * set(), which stores the values and then calls enable(), so building an entry that way also
 * schedules it. The string constructor only restores fields and schedules nothing.
 * getDescriptionText() writes the format the string constructor reads, and disable() needs the
 * same receiver class that enable() was given.
 */
package app.media;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.compat.AlarmClockHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AlarmEntry {

	/**
	 * Extra key put as true on the launch intent handed over with the alarm, marking the activity
	 * start as an alarm edit request.
	 */
	public static final String ALARM_EDIT_REQUEST = "alarm_edit_request";

	public int id = 0;
	public int hour;
	public int minute;
	public boolean oneOff;
	public boolean[] repeatDays;
	public String stationId;
	/**
	 * Stays -1 when an entry is built or parsed without station data.
	 */
	public int snoozeMins = -1;
	public String name = null;
	public boolean enabled;
	/**
	 * Epoch milliseconds of the next trigger as returned by enable(), or parsed from a string; -1
	 * when no AlarmManager was available.
	 */
	public long alarmTime;
	
	public AlarmEntry(Class alarmReceiverClass, 
			           Context ctx, int id, 
			           boolean[] repeatDays, 
			           boolean oneOff, int hour, int minute) {
		
		this.set(alarmReceiverClass, ctx, id, repeatDays, oneOff, hour, minute);
	}
	
	public AlarmEntry(Class alarmReceiverClass,
			           Context ctx, int id, 
			           boolean[] repeatDays, 
			           boolean oneOff, int hour, int minute, 
			           String stationId, int snoozeMins, String name) {
		
		this.set(alarmReceiverClass, ctx, id, repeatDays, oneOff, hour, minute, stationId, snoozeMins, name);
	}
	
	//Reconstruct an AlarmEntry from a string
	public AlarmEntry(String str) {
		
		// Fields are dash-separated. The name, last but one, may hold dashes: the split stops
		// before it, and the time after its last dash is cut off below. A station id containing a
		// dash still breaks this parse.
		String[] parts = str.split("-", 15);
		
		// Example: splitting a line ending in -true-s1-10-Wake-5000 gives parts[12]=s1,
		// parts[13]=10 and parts[14]=Wake-5000, which the block below turns into name Wake and
		// alarmTime 5000.
		id = Integer.parseInt(parts[0]);
		repeatDays = new boolean[7];
		for (int i = 1; i < 8; ++i) {
			repeatDays[i - 1] = Boolean.parseBoolean(parts[i]);
		}
		
		oneOff = Boolean.parseBoolean(parts[8]);
		hour = Integer.parseInt(parts[9]);
		minute = Integer.parseInt(parts[10]);
		enabled = Boolean.parseBoolean(parts[11]);
		
		// 15 parts carry station, snooze and name with the time; 13 parts carry only the time.
		if (parts.length >= 15) {
			stationId = parts[12];
			snoozeMins = Integer.parseInt(parts[13]);
			name = parts[14];
			
			if (name.lastIndexOf('-') >= 0) {
				alarmTime = Long.parseLong(name.substring(name.lastIndexOf('-') + 1));
				name = name.substring(0, name.lastIndexOf('-'));
			}
		} else if (parts.length == 13) {
			alarmTime = Long.parseLong(parts[12]);
		}
		
	}
	
	/**
	 * Rebuilds the component, action and request code id that enable() used; AlarmManager.cancel
	 * matches PendingIntents by these and not by extras. alarmTime is left unchanged.
	 */
	public void disable(Class alarmReceiverClass, Context ctx) {
		enabled = false;
		
		Intent intent = new Intent(ctx, alarmReceiverClass);
		intent.setAction("Start");
		intent.putExtra("AlarmId", id);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_IMMUTABLE);
		
		AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(pendingIntent);
	}
	
	public long enable(Class alarmReceiverClass, Context ctx) {
		Date now = new Date();
		
		// Takes today's date at hour:minute with seconds zeroed, and moves 24 hours ahead if that
		// moment has passed. Example: at 22:00 an alarm for 07:00 is already behind now, so it is
		// set for 07:00 tomorrow. Milliseconds keep the current value, and oneOff and repeatDays
		// are not consulted.
		Calendar cal = new GregorianCalendar();
		cal.setTime(now);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		
		long alarmAt = cal.getTime().getTime();
		if (alarmAt < now.getTime()) {
			cal.add(Calendar.HOUR_OF_DAY, 24);
			alarmAt = cal.getTime().getTime();
		}
		
		enabled = true;
		
		Intent intent = new Intent(ctx, alarmReceiverClass);
		intent.setAction("Start");
		intent.putExtra("AlarmId", id);
		// Request code id ties this PendingIntent to the alarm, so disable builds the same intent
		// and flags to cancel it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_IMMUTABLE);
		
		AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		
		if (mgr == null) {
			return -1;
		}
		
		// The random action makes this intent differ from earlier ones under Intent.filterEquals,
		// so it is not matched to a PendingIntent created before.
		Intent showIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		showIntent.setAction(""+Math.random());
		showIntent.putExtra(ALARM_EDIT_REQUEST, true);
		PendingIntent showOperation = PendingIntent.getActivity(ctx, 0, showIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmClockHelper.setAlarmClock(mgr, alarmAt, showOperation, pendingIntent);
		
		// set() stores this value into alarmTime.
		return alarmAt;
		
	}
	
	/**
	 * Unless stationId and name are both non-null, only the time follows enabled, giving 13
	 * fields; otherwise station, snooze, name and time follow. A null repeatDays writes no day
	 * fields.
	 */
	public String getDescriptionText() {
		StringBuilder builder = new StringBuilder();
		
		builder.append(id + "-");
		
		if (repeatDays != null) {
			for (int i = 0; i < repeatDays.length; ++i) {
				builder.append(repeatDays[i] + "-");
			}
		}
		
		builder.append(oneOff + "-");
		builder.append(hour + "-");
		builder.append(minute + "-");
		builder.append(enabled);
		
		if (stationId != null && name != null) {
			builder.append("-");
			builder.append(stationId + "-");
			builder.append(snoozeMins + "-");
			builder.append(name + "-");
			builder.append(alarmTime);
		} else {
			builder.append("-");
			builder.append(alarmTime);
		}
		
		return builder.toString();
	}
	
	/**
	 * Leaves stationId, snoozeMins and name as they were; the final enable() call schedules the
	 * alarm and marks it enabled.
	 */
	public void set(Class alarmReceiverClass, 
			         Context ctx, int id, 
			         boolean[] repeatDays, 
			         boolean oneOff, int hour, int minute) {
		
		this.id = id;
		this.repeatDays = repeatDays;
		this.oneOff = oneOff;
		this.hour = hour;
		this.minute = minute;
		this.alarmTime = enable(alarmReceiverClass, ctx);
		
	}
	
	public void set(Class alarmReceiverClass, 
	                 Context ctx, int id, 
	                 boolean[] repeatDays, 
	                 boolean oneOff, int hour, int minute, 
	                 String stationId, int snoozeMins, String name) {
		
		this.id = id;
		this.repeatDays = repeatDays;
		this.oneOff = oneOff;
		this.hour = hour;
		this.minute = minute;
		this.stationId = stationId;
		this.snoozeMins = snoozeMins;
		this.name = name;
		this.alarmTime = enable(alarmReceiverClass, ctx);
		
	}
	
	@Override
	public String toString() {
		return "AlarmEntry{" +
				"id=" + id +
				", hour=" + hour +
				", minute=" + minute +
				", oneOff=" + oneOff +
				", repeatDays=" + Arrays.toString(repeatDays) +
				", stationId='" + stationId + '\'' +
				", snoozeMins=" + snoozeMins +
				", name='" + name + '\'' +
				", enabled=" + enabled +
				", alarmTime=" + alarmTime +
				'}';
	}
}
