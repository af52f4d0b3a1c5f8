/*
 * Carries one state change as a timestamp string, a type, a boolean state and a nested
 * RetrofitStateMeta, each under a fixed Gson key. An instance can be filled field by field or
 * built from a ContainerState. That constructor copies the id, type, flag and meta, and formats
 * the timestamp through TimeUtils from the stored time and offset. stateId is transient, so it
 * stays out of both the JSON and Java serialization.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.session;

import com.norrilor.serendipity.internal.application.model.ContainerState;

import common.TimeUtils;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class RetrofitState implements Serializable {

    private static final long serialVersionUID = -8784513934884623040L;

    @SerializedName(value = "timestamp")
    private String timestamp;

    @SerializedName(value = "type")
    private String type;

    /**
     * Gson and Java serialization both skip this field, so it is null on any instance rebuilt from
     * either.
     */
    public transient String stateId;

    @SerializedName(value = "state")
    private boolean state;

    @SerializedName(value = "metadata")
    private RetrofitStateMeta metadata;

    public RetrofitState() {
    }

    public RetrofitState(String stateId,
                         String timestamp,
                         String type,
                         boolean state,
                         RetrofitStateMeta metadata) {
        this.stateId = stateId;
        this.timestamp = timestamp;
        this.type = type;
        this.state = state;
        this.metadata = metadata;
    }

    /**
     * Builds a new RetrofitStateMeta from the container's meta string instead of sharing an
     * object. The state argument must be non-null, since every line dereferences it.
     */
    public RetrofitState(ContainerState state) {
        this.stateId = state.getStateId();
        this.timestamp = TimeUtils.formatTimestamp(state.getTimestamp(),state.getOffset());
        this.type = state.getType();
        this.state = state.isState();
        this.metadata = new RetrofitStateMeta(state.getMeta());
    }

    public RetrofitStateMeta getMetadata() {
        return metadata;
    }

    public void setMetadata(RetrofitStateMeta metadata) {
        this.metadata = metadata;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "RetrofitState{" +
                "stateId='" + stateId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", type='" + type + '\'' +
                ", state=" + state +
                ", metadata=" + metadata +
                '}';
    }
}
