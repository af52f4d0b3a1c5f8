/*
 * Describes one error entry, tied to an action by action_id, with an integer error code and a
 * timestamp string; Gson maps it from the error list in ProfileData.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ProfileError implements Serializable {

    private static final long serialVersionUID = -5714241909890963032L;
    @SerializedName(value = "timestamp")
    private String timestamp;

    @SerializedName(value = "action_id")
    private String actionId;

    /**
     * Because this is an int, a missing error_code key leaves it at 0 instead of null.
     */
    @SerializedName(value = "error_code")
    private int errorCode;

    public ProfileError() {
    }

    /**
     * The argument order (actionId, errorCode, timestamp) differs from the order the fields are
     * declared in, so positional calls must follow this signature and not the field layout.
     */
    public ProfileError(String actionId,int errorCode,String timestamp) {
        this.timestamp = timestamp;
        this.actionId = actionId;
        this.errorCode = errorCode;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "ProfileError{" +
                "timestamp='" + timestamp + '\'' +
                ", actionId='" + actionId + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
