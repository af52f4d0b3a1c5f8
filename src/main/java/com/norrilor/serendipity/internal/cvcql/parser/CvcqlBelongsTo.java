package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds when the user belongs to the named profile.
 */
public class CvcqlBelongsTo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("profile_name")
    public String profileName;

    public String getProfileName() {
        return profileName;
    }

    @Override
    public String toString() {
        return "CvcqlBelongsTo{profileName='" + profileName + "'}";
    }
}
