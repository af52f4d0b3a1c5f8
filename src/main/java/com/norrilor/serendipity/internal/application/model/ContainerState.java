package com.norrilor.serendipity.internal.application.model;

import common.TimeUtils;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Container object for ApplicationState
 *
 * <p>
 *     This is a container object that keeps details of the current state
 *     of the application being used on a given device.
 * </p>
 */
public class ContainerState implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored states readable; changing it breaks deserialization of
     * earlier data.
     */
    private static final long serialVersionUID = 8331651098187227423L;

    @SerializedName("meta")
    public String meta;

    @SerializedName("offset")
    public long offset;

    @SerializedName("state")
    public boolean state;

    /**
     * stateId is null when built without arguments or given null, until setStateId is called.
     */
    @SerializedName("state_id")
    private String stateId;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("type")
    public String type;

    /**
     * All fields stay at their defaults here: 0, false and null.
     */
    public ContainerState() {}

    /**
     * Creates a container state
     * @param stateId An existing state id (or null to leave it unset)
     * @param type The type of the state
     * @param state The state of the state
     * @param meta The meta data of the state
     * @param timestamp The time the state started
     * @param offset The offset of the timestamp
     */
    public ContainerState(final String stateId,
                          final String type,
                          boolean state,
                          final String meta,
                          long timestamp,
                          final long offset){
        // The argument order differs from the field order: type comes before state and meta. No
        // value is checked, and timestamp is not adjusted by offset.
        this.stateId = stateId;
        this.type = type;
        this.state = state;
        this.meta = meta;
        this.timestamp = timestamp;
        this.offset = offset;
    }

    public String getMeta() {
        return meta;
    }

    public long getOffset() {
        return offset;
    }

    public String getStateId() {
        return stateId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public boolean isState() {
        return state;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The timestamp is formatted with its offset, and the raw offset is printed too.
        return "ContainerState{" +
                "stateId='" + stateId + '\'' +
                ", type='" + type + '\'' +
                ", state=" + state +
                ", meta='" + meta + '\'' +
                ", timestamp=" + TimeUtils.formatWithOffset(timestamp, offset) +
                ", offset=" + offset +
                '}';
    }
}
