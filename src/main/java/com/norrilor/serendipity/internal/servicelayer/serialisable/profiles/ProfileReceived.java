/*
 * Holds one received-profile entry with a timestamp, a profile_id and a belongs_to string, which
 * Gson maps under the received key of ProfileData.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ProfileReceived implements Serializable {

    private static final long serialVersionUID = 6085173680135500624L;
    @SerializedName(value = "timestamp")
    private String timestamp;

    @SerializedName(value = "profile_id")
    private String profile_id;

    @SerializedName(value = "belongs_to")
    private String belongs_to;

    public ProfileReceived() {
    }

    /**
     * Takes timestamp first, then profile_id, then belongs_to, and stores all three as given,
     * nulls included.
     */
    public ProfileReceived(String timestamp, String profile_id, String belongs_to) {
        this.timestamp = timestamp;
        this.profile_id = profile_id;
        this.belongs_to = belongs_to;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the stored belongs_to string unchanged; setBelongsTo is the only method here that
     * replaces it.
     */
    public String isBelongsTo() {
        return belongs_to;
    }

    public void setBelongsTo(String belongs_to) {
        this.belongs_to = belongs_to;
    }
}
