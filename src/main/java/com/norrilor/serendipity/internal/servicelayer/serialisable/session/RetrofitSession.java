/*
 * Represents an active period bounded by start and end time strings, which Gson writes under
 * active_start_time and active_end_time. The two session id fields are transient, so both Gson and
 * Java serialization skip them. Any copy rebuilt from JSON or from a serialized stream has both
 * ids null. toString still prints all four fields, so log output shows the ids even though the
 * JSON lacks them.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.session;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class RetrofitSession implements Serializable {

    private static final long serialVersionUID = -5666600195275957541L;

    /**
     * This field is public as well as settable and is lost on any serialization round trip, so
     * code that needs it must keep the original instance.
     */
    public transient String sessionIdStart;

    public transient String sessionIdEnd;

    @SerializedName(value = "active_start_time")
    private String activeStartTime;

    @SerializedName(value = "active_end_time")
    private String activeEndTime;

    public RetrofitSession() {
    }

    public RetrofitSession(String sessionIdStart,
                           String sessionIdEnd,
                           String activeStartTime,
                           String activeEndTime) {
        this.sessionIdStart = sessionIdStart;
        this.sessionIdEnd = sessionIdEnd;
        this.activeStartTime = activeStartTime;
        this.activeEndTime = activeEndTime;
    }

    public String getActiveEndTime() {
        return activeEndTime;
    }

    public void setActiveEndTime(String activeEndTime) {
        this.activeEndTime = activeEndTime;
    }

    public String getActiveStartTime() {
        return activeStartTime;
    }

    public void setActiveStartTime(String activeStartTime) {
        this.activeStartTime = activeStartTime;
    }

    public String getSessionIdEnd() {
        return sessionIdEnd;
    }

    public void setSessionIdEnd(String sessionIdEnd) {
        this.sessionIdEnd = sessionIdEnd;
    }

    public String getSessionIdStart() {
        return sessionIdStart;
    }

    public void setSessionIdStart(String sessionIdStart) {
        this.sessionIdStart = sessionIdStart;
    }

    @Override
    public String toString() {
        return "RetrofitSession{" +
                "sessionIdStart='" + sessionIdStart + '\'' +
                ", sessionIdEnd='" + sessionIdEnd + '\'' +
                ", activeStartTime='" + activeStartTime + '\'' +
                ", activeEndTime='" + activeEndTime + '\'' +
                '}';
    }
}
