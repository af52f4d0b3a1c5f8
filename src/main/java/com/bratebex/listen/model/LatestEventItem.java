/*
 * Holds one track and artist event with a time, treated as epoch milliseconds. It gives value
 * equality over all three fields and a toString that also shows that time as a formatted date.
 */
package com.bratebex.listen.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

@SuppressWarnings("unused")
public class LatestEventItem {
    /**
     * This formatter is per instance and uses the default time zone. For example, time 0 prints as
     * 1970-01-01T00:00:00 only where that zone is UTC.
     */
    private final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public String track;
    public String artist;
    public long time = 0L;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LatestEventItem that = (LatestEventItem) o;
        // equals and hashCode use the same three fields. Change them together so equal items keep
        // equal hashes.
        return time == that.time && Objects.equals(track, that.track) && Objects.equals(artist, that.artist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(track, artist, time);
    }

    @Override
    public String toString() {
        return "LatestEventItem{" +
                "track='" + track + '\'' +
                ", artist='" + artist + '\'' +
                ", time=" + time +
                " [" + FORMAT.format(new Date(time)) +
                "]}";
    }
}
