package com.bratebex.listen.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the AIS metadata response. Buffer timestamps are strings holding Unix
 * milliseconds.
 */
public class AisMetadataItem {
    public static final String TAG = "AisMetadataItem";
    public final static int INVALID_WINDOW_POSITION = -1;
    public final static long MIN_WINDOW_LENGTH_MS = 1000 * 60 * 60; // one hour
    public static final int HOUR_MS = 1000 * 60 * 60;
    public static final int DEFAULT_REWIND_INTERVAL_MS = 2 * HOUR_MS; // two hours

    @SerializedName("metadata-list")
    public ArrayList<Track> trackList;
    @SerializedName("buffer-info")
    public Buffer bufferInfo;

    public AisMetadataItem() {
    }

    public AisMetadataItem(Buffer bufferInfo) {
        super();
        this.bufferInfo = bufferInfo;
    }

    /**
     * Parses latest timestamp from buffer info and returns it as a unix timestamp in ms.
     *
     * @return unix time in ms, 0 if timestamp can't be parsed
     */
    public long getLatest() {
        // A missing or unparsable latest value gives 0, which makes isLive false and
        // isTimeInWindow false for any positive time.
        if (bufferInfo != null) {
            try {
                return Long.parseLong(bufferInfo.latest);
            } catch (Exception exception) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Validates that the given time is in the valid window.
     *
     * @return true if the start time is before the end and after the start
     */
    public boolean isTimeInWindow(long startTime) {
        // The window is half-open: start is included and latest is excluded.
        return bufferInfo != null && (startTime >= getStart()) && (startTime < getLatest());
    }

    /**
     * @return true if the feed is live or within the last 5 minutes. False otherwise.
     */
    public boolean isLive() {
        // Live means the latest buffered timestamp is less than 300000 ms (5 minutes) behind the
        // device clock.
        return bufferInfo != null && System.currentTimeMillis() - getLatest() < 300000L;
    }

    /**
     * Parses earliest timestamp from buffer start info and returns it as a unix timestamp in ms.
     *
     * @return unix time in ms, 0 if timestamp can't be parsed
     */
    public long getStart() {
        if (bufferInfo != null) {
            try {
                return Long.parseLong(bufferInfo.start);
            } catch (Exception exception) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Returns the given time if it is within the buffer window, otherwise
     * INVALID_WINDOW_POSITION (-1).
     *
     * @return The given time, or INVALID_WINDOW_POSITION.
     */
    public long getValidPauseStartTime(long startTime) {
        if (isTimeInWindow(startTime)) {
            return startTime;
        }

        // Same value as INVALID_WINDOW_POSITION.
        return -1;
    }

    /**
     * Gets a valid time that is currently in the buffer. If the provided startTime is within the
     * buffer window, it is returned. Otherwise, the method returns the start time of the buffer.
     *
     * @return A valid start time that is currently in the buffer.
     */
    public long getValidStartTime(long startTime) {
        if (isTimeInWindow(startTime)) {
            return startTime;
        }

        // An out-of-window time snaps to the buffer start, which is 0 when start can't be parsed.
        return getStart();
    }

    /**
     * @return True if the buffer window is both non-empty and has reasonable size. False otherwise.
     */
    public boolean isWindowValid() {
        // Always false when the window is shorter than one hour. For a window of exactly one hour,
        // the strict > check still rejects it.
        return bufferInfo != null && ((getLatest() - getStart()) > MIN_WINDOW_LENGTH_MS);
    }

    /**
     * @return rewindInterval, if available and valid.
     * Default rewindInterval otherwise.
     */
    public long getRewindInterval() {
        if (bufferInfo != null) {
            // For example, start=0 and latest=7200000 gives 7200000 (two hours), which is kept. A
            // 30-minute window falls back to the 2-hour default.
            long rewindInterval = getLatest() - getStart();
            if (rewindInterval >= MIN_WINDOW_LENGTH_MS) {
                return rewindInterval;
            }

            long rewindIntervalToMinutes = ((getLatest() - getStart()) / 60000);
        }

        return DEFAULT_REWIND_INTERVAL_MS;
    }

    @NonNull
    @Override
    public String toString() {
        return "AisMetadataItem{" +
                "trackList=" + trackList +
                ", bufferInfo=" + bufferInfo +
                '}';
    }

    /**
     * Static so Gson can instantiate it without an outer instance.
     */
    public static class Buffer {
        public String start; // Unix timestamp in milliseconds
        public String latest; // Unix timestamp in ms
        @SerializedName("max-buffer-size")
        public String maxBufferSize;

        public Buffer() {
        }

        public Buffer(String start, String latest, String maxBufferSize) {
            this.start = start;
            this.latest = latest;
            this.maxBufferSize = maxBufferSize;
        }

        @NonNull
        @Override
        public String toString() {
            return "Buffer{" +
                    "start='" + start + '\'' +
                    ", latest='" + latest + '\'' +
                    ", maxBufferSize='" + maxBufferSize + '\'' +
                    '}';
        }
    }

    /**
     * An inner, non-static class. Gson fills it through reflection without calling a constructor.
     */
    public class Track {
        public String start;
        public String metadata;


        @NonNull
        @Override
        public String toString() {
            return "Track{" +
                    "start='" + start + '\'' +
                    ", metadata='" + metadata + '\'' +
                    '}';
        }
    }
}
