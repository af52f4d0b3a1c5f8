package common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Timestamps as the web API takes them (ISO-8601 in UTC, or in local time with its offset), day
 * keys for the daily counters, time-zone offsets and the lifecycle timing checks.
 */
public class TimeUtils {

    /**
     * SimpleDateFormat isn't thread-safe, and this shared instance uses the default zone; the
     * methods below make their own formatter on each call.
     */
    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);

    private static final String ISO_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String ISO_OFFSET = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /** A day passes between two lifecycle runs. */
    public static final long LIFECYCLE_INTERVAL = TimeUnit.DAYS.toMillis(1);

    // ---- timestamps ----

    public static String formatTimestamp(long millis) {
        // For example, 0 formats as 1970-01-01T00:00:00.000Z.
        SimpleDateFormat f = new SimpleDateFormat(ISO_UTC, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Local time of the given instant at the given offset (milliseconds east of UTC). */
    public static String formatWithOffset(long millis, long offset) {
        SimpleDateFormat f = new SimpleDateFormat(ISO_OFFSET, Locale.ROOT);
        // The offset is cast to int milliseconds; with 3600000, instant 0 formats as
        // 1970-01-01T01:00:00.000+01:00, and an offset of 0 prints Z.
        f.setTimeZone(new java.util.SimpleTimeZone((int) offset, "local"));
        return f.format(new Date(millis));
    }

    public static String formatTimestamp(long millis, long offset) {
        return formatWithOffset(millis, offset);
    }

    public static String toSeconds(long millis) { return formatTimestamp(millis); }

    public static String timestampOf(long millis) { return formatTimestamp(millis); }

    public static String formatMillis(long millis) { return formatTimestamp(millis); }

    public static String formatTime(long millis) { return formatTimestamp(millis); }

    public static String format(long millis) { return formatTimestamp(millis); }

    public static String fromMillis(long millis) { return formatTimestamp(millis); }

    public static String toDate(long millis) { return formatTimestamp(millis); }

    /** Parses a timestamp written by formatTimestamp or formatWithOffset (or a plain date); 0 if unreadable. */
    public static long toMillis(String timestamp) {
        if (timestamp == null || timestamp.isEmpty()) {
            return 0L;
        }
        // Patterns are tried in order and the first match wins; text without an offset is read as
        // UTC, and strict parsing rejects fields like month 13.
        String[] patterns = {ISO_OFFSET, ISO_UTC, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            try {
                return f.parse(timestamp).getTime();
            } catch (ParseException ignored) {
            }
        }
        // 0 also stands for unreadable, so it can't be told from the epoch itself.
        return 0L;
    }

    public static long toExpiryMillis(String expires) {
        return toMillis(expires);
    }

    public static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    // ---- day keys of the daily counters ----

    /** The day of the year of the instant (local time): the key under which daily counts are kept. */
    public static int getDayOfYear(long millis) {
        // The keys run 1 to 366 in the default zone and repeat each year; for example, 1 February
        // is 32.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    public static int formatKey(long millis) { return getDayOfYear(millis); }

    public static int dayOf(long millis) { return getDayOfYear(millis); }

    public static int toDateKey(long millis) { return getDayOfYear(millis); }

    public static int dayStart(long millis) { return getDayOfYear(millis); }

    public static int formatDate(long millis) { return getDayOfYear(millis); }

    // ---- offsets ----

    public static long currentOffset() {
        // Includes daylight saving at the current instant, in milliseconds; for example, 3600000
        // for UTC+1.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    public static long localOffset() { return currentOffset(); }

    public static long getTimeZoneOffset() { return currentOffset(); }

    public static long currentTimeZone() { return currentOffset(); }

    // ---- lifecycle timing ----

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // Both instants are compared in the device's default zone.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether a lifecycle interval has passed since the last run. */
    public static boolean hasElapsed(long now, long last) {
        // Exactly 24 hours counts as elapsed; a last run in the future gives false.
        return now - last >= LIFECYCLE_INTERVAL;
    }

    /** Whether the fix at {@code timestamp} falls in the window after the last lifecycle run. */
    public static boolean isWithinWindow(long timestamp, long last) {
        return hasElapsed(timestamp, last);
    }

    /** Whether {@code hours} hours have passed since {@code last}. */
    public static boolean isDue(Object store, long now, long last, long hours) {
        // store is not read; for example, hours 6 needs 21600000 ms.
        return now - last >= TimeUnit.HOURS.toMillis(hours);
    }

    public static long getTimeUntil(long millis) {
        // Negative once the instant has passed.
        return millis - System.currentTimeMillis();
    }

    // ---- debug marks (log only) ----

    public static void logWindow(long timestamp, long offset) {
    }

    public static void logTimestamp(long timestamp) {
    }

    public static void markTime(long timestamp) {
    }
}
