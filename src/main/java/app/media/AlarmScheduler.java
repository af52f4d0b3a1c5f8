package app.media;

import android.content.Context;

import app.streaming.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps alarms and reminders in memory and mirrors each one into its own Preferences store as
 * description text.
 */
public class AlarmScheduler {

	public static final String ALARM_SETTINGS_NAME = "Alarms";
	public static final String REMINDER_SETTINGS_NAME = "Reminders";

	public Preferences alarmPrefs;
	public Preferences reminderPrefs;

	public ArrayList<AlarmEntry> alarms;
	public ArrayList<ProgramReminder> reminders;

	/**
	 * Constructor to load alarms from app settings
	 * 
	 * @param context
	 */
	public AlarmScheduler(final Context context) {
		alarmPrefs = new Preferences();
		alarmPrefs.load(context, ALARM_SETTINGS_NAME);

		Map<String, ?> tmp = alarmPrefs.getAll();

		alarms = new ArrayList<AlarmEntry>();

		// Alarms are stored under the keys "0", "1" and so on, so only keys below the entry count
		// are read. A missing key is skipped rather than ending the loop.
		for (int i = 0; i < tmp.size(); i++) {
			if (alarmPrefs.getString(String.valueOf(i)) != null) {
				AlarmEntry entry = new AlarmEntry(alarmPrefs.getString(String
						.valueOf(i)));
				alarms.add(entry);
			}
		}

		reminderPrefs = new Preferences();
		reminderPrefs.load(context, REMINDER_SETTINGS_NAME);

		Map<String, ?> tmp1 = reminderPrefs.getAll();

		reminders = new ArrayList<ProgramReminder>();

		// Reminder keys are title plus time in milliseconds, not indexes, so every stored entry is
		// walked instead.
		Iterator i = tmp1.entrySet().iterator();

		while (i.hasNext()) {
			Map.Entry<String, String> item = (Map.Entry<String, String>) i.next();
			ProgramReminder entry = new ProgramReminder(item.getValue());
			reminders.add(entry);
			i.remove();
		}
	}

	/**
	 * Adds alarm with specified time and days
	 * 
	 * @param receiver
	 * @param days
	 * @param hour
	 * @param min
	 */
	public void addAlarm(Class receiver, Context context, boolean[] days,
			boolean oneOff, int hour, int min) {
		// The new alarm's id and its storage key are both the current list size. For example, with
		// three alarms the new one gets id 3 and key "3".
		AlarmEntry entry = new AlarmEntry(receiver, context, alarms.size(),
				days, oneOff, hour, min);
		alarmPrefs
				.set(String.valueOf(alarms.size()), entry.getDescriptionText());
		// The entry is saved before it joins the list, so the key above still matches the list
		// size used for the id.
		alarmPrefs.save();
		alarms.add(entry);
	}

	/**
	 * Adds reminder with specified title and time
	 * 
	 * @param receiver
	 * @param title
	 * @param description
	 * @param time
	 */
	public void addReminder(Class receiver, Context context, String title,
			String description, Date time) {
		ProgramReminder entry = new ProgramReminder(receiver, context, title,
				description, time);
		// The key joins the title and the epoch milliseconds with no separator. containsReminder
		// and cancelReminder build the same key.
		reminderPrefs.set(title + time.getTime(), entry.getDescriptionText());
		reminderPrefs.save();
		reminders.add(entry);
	}

	/**
	 * Cancels alarm with specified index
	 * 
	 * @param context
	 * @param index
	 */
	public void cancelAlarm(Class receiver, Context context, int index) {
		// The index picks the entry, and its id is then used both to find it again and as its
		// storage key.
		int timestamp = alarms.get(index).id;
		boolean found = false;
		int i = 0;
		for (AlarmEntry entry : alarms) {
			if (entry.id == timestamp) {
				entry.disable(receiver, context);
				alarmPrefs.delete(String.valueOf(timestamp));
				alarmPrefs.save();
				found = true;
				break;
			}
			i++;
		}

		// The later entries are written again under new index keys "0", "1" and so on, so the keys
		// stay dense for the loading loop.
		if (found) {
			alarms.remove(i);
			i = 0;
			for (AlarmEntry entry : alarms) {
				// An armed alarm is armed again under its new id, which is its request code and the
				// AlarmId the receiver matches.
				if (entry.id != i && entry.enabled) {
					entry.disable(receiver, context);
					entry.id = i;
					entry.alarmTime = entry.enable(receiver, context);
				}
				entry.id = i;
				alarmPrefs.set(String.valueOf(i), entry.getDescriptionText());
				i++;
			}
			alarmPrefs.delete(String.valueOf(i));
			alarmPrefs.save();
		}
	}
	/**
	 * Cancels reminder with specified title and time
	 * 
	 * @param context
	 * @param title
	 * @param time
	 */
	public void cancelReminder(Class receiver, Context context,
			String title, Date time) {
		String key = title + time.getTime();
		boolean found = false;
		int i = 0;
		for (ProgramReminder entry : reminders) {
			// The match ignores case, but the delete below uses the caller's key exactly as given.
			if ((entry.name + entry.time.getTime()).equalsIgnoreCase(key)) {
				entry.disable(receiver, context);
				reminderPrefs.delete(key);
				reminderPrefs.save();
				found = true;
				break;
			}
			i++;
		}

		if (found) {
			reminders.remove(i);
		}
	}

	/**
	 * Checks if alarm with specified id exists
	 * 
	 * @param id
	 * @return true if an alarm with this id exists
	 */
	public boolean containsAlarm(int id) {
		for (AlarmEntry entry : alarms) {
			if (entry.id == id) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if reminder with specified title and time exists
	 * 
	 * @param title
	 * @param time
	 * @return true if a reminder with this title and time exists
	 */
	public boolean containsReminder(String title, Date time) {
		// This checks the stored preferences, not the in-memory list.
		return reminderPrefs.contains(title + time.getTime());
	}

	/**
	 * Disables alarm with specified id
	 * 
	 * @param context
	 * @param id
	 */
	public void disableAlarm(Class receiver, Context context, int id) {
		for (AlarmEntry entry : alarms) {
			if (entry.id == id) {
				entry.disable(receiver, context);
				alarmPrefs.set(String.valueOf(id), entry.getDescriptionText());
				alarmPrefs.save();
				break;
			}
		}
	}

	/**
	 * Enables alarm with specified id
	 * 
	 * @param context
	 * @param id
	 */
	public void enableAlarm(Class receiver, Context context, int id) {
		for (AlarmEntry entry : alarms) {
			if (entry.id == id) {
				// enable returns the next alarm time, which is kept on the entry before its
				// description is saved.
				entry.alarmTime = entry.enable(receiver, context);
				alarmPrefs.set(String.valueOf(id), entry.getDescriptionText());
				alarmPrefs.save();
				break;
			}
		}
	}

	public AlarmEntry getAlarm(int index) {
		return alarms.get(index);
	}

	public AlarmEntry[] getAlarms() {
		AlarmEntry[] array = new AlarmEntry[alarms.size()];
		array = alarms.toArray(array);

		return array;
	}

	public ProgramReminder getReminder(int index) {
		return reminders.get(index);
	}

	public ProgramReminder[] getReminders() {
		ProgramReminder[] array = new ProgramReminder[reminders.size()];
		array = reminders.toArray(array);

		return array;
	}

	/**
	 * Updates the settings of the alarm with the specified id, re-enables it
	 * and stores its description.
	 */
	public void updateAlarm(Class receiver, Context context, int id,
			boolean[] days, boolean oneOff, int hour, int min) {
		for (AlarmEntry entry : alarms) {
			if (entry.id == id) {
				entry.repeatDays = days;
				entry.oneOff = oneOff;
				entry.hour = hour;
				entry.minute = min;
				// The new settings are assigned first, because enable and the saved description
				// are built from them.
				entry.alarmTime = entry.enable(receiver, context);
				alarmPrefs.set(String.valueOf(id), entry.getDescriptionText());
				alarmPrefs.save();
				break;
			}
		}
	}

	/**
	 * Adds alarm with specified time, days, station and snooze info.
	 * 
	 * @param receiver
	 * @param days
	 * @param hour
	 * @param min
	 * @param stationId
	 * @param snooze
	 * @param song
	 */
	public void addAlarm(Class receiver, Context context, boolean[] days,
			boolean oneOff, int hour, int min, String stationId, int snooze,
			String song) {
		AlarmEntry entry = new AlarmEntry(receiver, context, alarms.size(),
				days, oneOff, hour, min, stationId, snooze, song);
		alarmPrefs
				.set(String.valueOf(alarms.size()), entry.getDescriptionText());
		alarmPrefs.save();
		alarms.add(entry);
	}

	/**
	 * Updates the settings of the alarm with the specified id, including
	 * station, snooze and name, re-enables it and stores its description.
	 */
	public void updateAlarm(Class receiver, Context context, int id,
			boolean[] days, boolean oneOff, int hour, int min,
			String stationId, int snooze, String song) {
		// If no alarm has this id, nothing is changed or saved.
		for (AlarmEntry entry : alarms) {
			if (entry.id == id) {
				entry.repeatDays = days;
				entry.oneOff = oneOff;
				entry.hour = hour;
				entry.minute = min;
				entry.stationId = stationId;
				entry.snoozeMins = snooze;
				entry.name = song;
				entry.alarmTime = entry.enable(receiver, context);
				alarmPrefs.set(String.valueOf(id), entry.getDescriptionText());
				alarmPrefs.save();
				break;
			}
		}
	}

}
