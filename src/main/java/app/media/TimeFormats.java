/*
 * Shared SimpleDateFormat instances. timeFormat parses a numeric zone offset such as +0100, while
 * alertTimeFormat expects a literal Z.
 */
package app.media;

import java.text.SimpleDateFormat;

public class TimeFormats {
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	public static SimpleDateFormat alertTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	public static SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat rssTimeFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz");

	/**
	 * Replaces only timeFormat.
	 */
	public static void setTimeFormat(String format) {
		timeFormat = new SimpleDateFormat(format);
	}
}
