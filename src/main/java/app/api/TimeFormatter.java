/*
 * Turns timestamps into short relative or calendar strings. The relative helpers accept either
 * seconds or milliseconds. The formatters are shared static SimpleDateFormat objects, which are
 * not thread-safe; getTimestamp is synchronized on the class. setDateFormatSymbols changes three
 * of these same objects.
 */
package app.api;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.US);
    public static SimpleDateFormat dayTimeFormat = new SimpleDateFormat("EEE 'at' h:mma", Locale.US);
    public static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE d MMM", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
    public static SimpleDateFormat weekdayTimeFormat = new SimpleDateFormat("EEE d MMM '/' ha", Locale.US);

    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds, e.g. 1,700,000,000 becomes 1,700,000,000,000
        // ms.
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times give null.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Integer division truncates, e.g. a 90-minute difference (5,400,000 ms) gives "1h ago".
        if (diff < 1 * 60 * 1000) {
            return "Just now";
        } else if (diff < 60 * 60 * 1000) {
            return diff / (60 * 1000) + "m ago";
        } else if (diff < 24 * 60 * 60 * 1000) {
            return diff / (60 * 60 * 1000) + "h ago";
        } else {
            return diff / (24 * 60 * 60 * 1000) + "d ago";
        }
    }

    public static String getTimeUntil(long time) {
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Returns null for past times, under a minute, or four days and more. e.g. 2.5 hours gives
        // "2 hours"; singular forms apply only when the count is 1.
        if (time < now || time <= 0) {
            return null;
        }

        final long diff = time - now;
        if (diff < 60 * 1000) {
            return null;
        } else if (diff < 60 * 60 * 1000) {
            if (diff / (60 * 1000) == 1)
                return diff / (60 * 1000) + " min";
            else return diff / (60 * 1000) + " mins";
        } else if (diff < 24 * 60 * 60 * 1000) {
            if (diff / (60 * 60 * 1000) == 1)
                return diff / (60 * 60 * 1000) + " hour";
            else return diff / (60 * 60 * 1000) + " hours";
        } else if (diff < 4 * 24 * 60 * 60 * 1000) {
            if (diff / (24 * 60 * 60 * 1000) == 1)
                return diff / (24 * 60 * 60 * 1000) + " day";
            else return diff / (24 * 60 * 60 * 1000) + " days";
        } else
            return null;
    }

    public static synchronized String getTimestamp(Date date) {
        long time = date.getTime();
        // Day and year indexes come from whole days and 365-day blocks since the epoch in UTC, so
        // "Today" follows UTC day boundaries and the year test ignores leap days.
        long daysSinceEpoc = time / (1000 * 60 * 60 * 24);
        long yearsSinceEpoc = time / (1000l * 60 * 60 * 24 * 365);
        long currentDaysSinceEpoc = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        long currentYearsSinceEpoc = System.currentTimeMillis() / (1000l * 60 * 60 * 24 * 365);

        int daysAgo = (int) (currentDaysSinceEpoc - daysSinceEpoc);
        // daysAgo 0 gives e.g. "3:05PM Today", and 1 gives the "EEE 'at' h:mma" form. A later day
        // in the same 365-day block gives a weekday and date without the year.
        if (daysAgo == 0) {
            return timeFormat.format(date) + " Today";
        } else if (daysAgo == 1) {
            return dayTimeFormat.format(date);
        } else if ((int) (currentYearsSinceEpoc - yearsSinceEpoc) == 0) {
            return weekdayFormat.format(date);
        } else {
            return dateFormat.format(date);
        }
    }

    /**
     * Replaces the symbols with those of the default locale and lowercase am/pm. Day and month
     * names in these three formatters then follow the device locale rather than Locale.US.
     */
    public static void setDateFormatSymbols() {
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] amPmStrings = {"am", "pm"};
        symbols.setAmPmStrings(amPmStrings);
        timeFormat.setDateFormatSymbols(symbols);
        dayTimeFormat.setDateFormatSymbols(symbols);
        weekdayTimeFormat.setDateFormatSymbols(symbols);
    }
}
