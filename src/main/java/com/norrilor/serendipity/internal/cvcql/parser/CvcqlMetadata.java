/*
 * Profile-level metadata read by Gson: a version string, expiry kept as raw text, name, profile
 * id, an integer profile version, an update_every long and nested ProfileAnnotations. Every field
 * is public and also has a getter and setter, so values can be changed either way; toString prints
 * all seven and quotes the string ones.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlMetadata implements Serializable {

    private static final long serialVersionUID = 7844862477324400139L;

    @SerializedName("cvcql_version")
    public String cvcqlVersion;
    /**
     * Expiry stays a string here; this class does no parsing of it into a time value.
     */
    @SerializedName("expires")
    public String expires;
    @SerializedName("name")
    public String name;
    @SerializedName("profile_id")
    public String profileId;
    @SerializedName("profile_version")
    public int profileVersion;
    /**
     * A missing numeric key leaves profileVersion or updateEvery at 0, and a missing string or
     * object key leaves its field null.
     */
    @SerializedName("update_every")
    public long updateEvery;

    /**
     * Printed by toString through ProfileAnnotations' own toString.
     */
    @SerializedName("annotations")
    public ProfileAnnotations annotations;

    public ProfileAnnotations getAnnotations() {
        return annotations;
    }

    public String getCvcqlVersion() {
        return cvcqlVersion;
    }

    public String getExpires() {
        return expires;
    }

    public String getName() {
        return name;
    }

    public String getProfileId() {
        return profileId;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public long getUpdateEvery() {
        return updateEvery;
    }

    public void setAnnotations(ProfileAnnotations annotations) {
        this.annotations = annotations;
    }

    public void setCvcqlVersion(String cvcqlVersion) {
        this.cvcqlVersion = cvcqlVersion;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }

    public void setUpdateEvery(long updateEvery) {
        this.updateEvery = updateEvery;
    }

    @Override
    public String toString() {
        return "CvcqlMetadata{" +
                "cvcqlVersion='" + cvcqlVersion + '\'' +
                ", expires='" + expires + '\'' +
                ", name='" + name + '\'' +
                ", profileId='" + profileId + '\'' +
                ", profileVersion=" + profileVersion +
                ", updateEvery=" + updateEvery +
                ", annotations=" + annotations +
                '}';
    }
}
