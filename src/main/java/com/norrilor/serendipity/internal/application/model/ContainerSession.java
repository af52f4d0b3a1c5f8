package com.norrilor.serendipity.internal.application.model;

import common.TimeUtils;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Container for the ApplicationSession object.
 *
 * <p>
 *     Provides some additional details to the ApplicationState, such as activity name.
 * </p>
 */
public class ContainerSession implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored sessions readable; changing it breaks deserialization
     * of earlier data.
     */
    private static final long serialVersionUID = -4524305719802075304L;

    @SerializedName("activity_hash")
    public int activityHash;

    @SerializedName("activity_name")
    public String activityName;

    @SerializedName("fragment_name")
    public String fragmentName;

    @SerializedName("offset")
    public long offset;

    @SerializedName("started")
    public boolean started;

    /**
     * sessionId is the only private field and has no JSON default. It is null until given to the
     * constructor or set with setSessionId.
     */
    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("timestamp")
    public long timestamp;

    /**
     * All fields stay at their defaults here: 0, false and null.
     */
    public ContainerSession() {}

    /**
     * Creates a container session
     * @param sessionId An existing session id (or null to leave it unset)
     * @param activityName The name of the activity
     * @param fragmentName The name of the fragment visible in the activity
     * @param activityHash The hash code of the activity
     * @param timestamp The time the session started
     * @param offset The offset of the timestamp
     * @param started Whether the session was started
     */
    public ContainerSession(final String sessionId,
                            final String activityName,
                            final String fragmentName,
                            int activityHash,
                            long timestamp,
                            long offset,
                            boolean started) {
        this.sessionId = sessionId;
        this.activityName = activityName;
        this.fragmentName = fragmentName;
        this.activityHash = activityHash;
        this.timestamp = timestamp;
        this.started = started;
        // offset is stored beside timestamp, and timestamp is not adjusted by it. Both are needed
        // to read the time back.
        this.offset = offset;
    }

    public int getActivityHash() {
        return activityHash;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public long getOffset() {
        return offset;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isStarted() {
        return started;
    }

    public void setActivityHash(int activityHash) {
        this.activityHash = activityHash;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // activityHash is an int but is printed inside quotes. timestamp is formatted together
        // with offset, and the raw offset is printed as well.
        return "ContainerSession{" +
                "sessionId='" + sessionId + '\'' +
                ", activityName='" + activityName + '\'' +
                ", fragmentName='" + fragmentName + '\'' +
                ", activityHash='" + activityHash + '\'' +
                ", timestamp=" + TimeUtils.formatWithOffset(timestamp, offset) +
                ", offset=" + offset +
                ", started=" + started +
                '}';
    }
}
