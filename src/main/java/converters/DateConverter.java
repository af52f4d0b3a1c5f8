package converters;

import java.util.Date;

/**
 * Dates as Room stores them: milliseconds since the epoch.
 */
public final class DateConverter {
    private DateConverter() {
    }

    public static long dateToTimestamp(Date date) {
        // A null date stores 0, which reads back as the epoch, not null.
        return date == null ? 0L : date.getTime();
    }

    public static Date fromTimestamp(long timestamp) {
        return new Date(timestamp);
    }
}
