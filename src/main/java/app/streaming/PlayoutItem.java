/*
 * Holds one scheduled playout item read from an XML element; subclasses add their own attributes
 * on top of populate(). populate() keeps the element for later getAttribute calls. It then turns
 * the time attribute into epoch milliseconds and the duration attribute into milliseconds.
 * getAttribute therefore needs populate to have run first.
 */
package app.streaming;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.w3c.dom.Element;

import app.media.Logger;
import app.media.TimeFormats;

public class PlayoutItem
{
	public Element element = null;
	public long time;
	public int duration;
	public String durationText;
	public String status;
	public String name;
	public Hashtable<String, String> customFields = null;
	public int id = 0;

	public PlayoutItem()
	{
	}

	public PlayoutItem(int id)
	{
		this.id = id;
	}

	/**
	 * Populate item from XML element data
	 */
	public void populate(Element itemElement)
	{
		// Get element
		element = itemElement;

		// Status of item
		status = element.getAttribute("status");
		// Store item time
		String timeString = element.getAttribute("time");
		if (timeString != null)
		{
			GregorianCalendar time = new GregorianCalendar();
			try
			{
				// If this parse fails, parsing is retried twice with the string rewritten. First
				// 'Z' is replaced by '-0000', then '-0000' is appended to that rewritten text, and
				// if both fail the current time is used.
				time.setTime(TimeFormats.timeFormat.parse(timeString));
			}
			catch (ParseException e)
			{
				try
				{
					// Try with a numeric time zone
					timeString = timeString.replace("Z", "-0000");
					time.setTime(TimeFormats.timeFormat.parse(timeString));
				}
				catch (ParseException f)
				{
					try
					{
						timeString += "-0000";
						time.setTime(TimeFormats.timeFormat.parse(timeString));
					}
					catch (ParseException g)
					{
						Logger.e("Can't parse time (" + timeString + ") - defaulting to current time");
						time.setTime(new Date());
					}
				}
			}
			this.time = time.getTimeInMillis();
		}

		// Get duration
		durationText = element.getAttribute("duration");
		if (durationText != null)
		{
			try
			{
				Date duration = TimeFormats.durationFormat.parse(durationText);
				// Only the hour, minute and second fields are kept. For example, hours 1, minutes
				// 2 and seconds 3 give (3600 + 120 + 3) * 1000 = 3723000 ms.
				this.duration = (int) ((duration.getHours() * 3600 + duration.getMinutes() * 60 + duration.getSeconds()) * 1000);
			}
			catch (ParseException e)
			{
				Logger.e("Can't parse duration (" + durationText + ") - defaulting to 00:00");
				duration = 3600000;
			}
		}
	}

	/**
	 * Get attribute from item element
	 */
	public String getAttribute(String name)
	{
		return element.getAttribute(name);
	}

	/**
	 * Add content attributes to this track
	 */
	public void addCustomFields(Hashtable<String, String> attributes)
	{
		// Keeps the given table itself as customFields, so later changes to it show through
		// getCustomFields.
		customFields = attributes;
	}

	/**
	 * Get custom field attributes for this track
	 */
	public Hashtable<String, String> getCustomFields()
	{
		return customFields;
	}

}
