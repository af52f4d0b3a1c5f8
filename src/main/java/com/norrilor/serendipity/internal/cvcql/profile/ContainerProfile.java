/*
 * Holds one profile or assignment as Gson-serialisable JSON, together with metadata copied out of
 * it at construction so callers can read name, version, id, refresh interval, expiry and
 * dependencies without parsing. An assignment is marked with profileVersion -1, has no refresh or
 * expiry limit, gets empty dependency lists and is stamped with the current time. A CVCQL profile
 * takes these values from its metadata and starts with timestamp 0. getCvcqlProfile parses the
 * stored JSON back on demand. Equality and hashing depend only on the profile name.
 */
package com.norrilor.serendipity.internal.cvcql.profile;

import android.text.TextUtils;

import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAssignment;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlMetadata;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfile;

import common.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class ContainerProfile implements Serializable {
    private static final long serialVersionUID = 7995229215970446849L;
    /**
     * Sentinel stored as profileVersion for entries built from an assignment, so they can be told
     * apart from CVCQL profiles, whose version comes from their metadata.
     */
    public static final int ASSIGNMENT_VERSION = -1;

    @SerializedName("profile_name")
    private String profileName;
    @SerializedName("cvcql_version")
    private String cvcqlVersion;
    @SerializedName("profile_version")
    private int profileVersion;
    @SerializedName("profile_id")
    private String profileId;
    @SerializedName("serialised_profile")
    private String serialisedProfile;
    @SerializedName("update_every")
    private long updateEvery;
    @SerializedName("profile_dependencies")
    private List<String> profileDependencies;
    @SerializedName("poi_dependencies")
    private List<String> poiDependencies;
    @SerializedName("expiry")
    private long expiry;
    @SerializedName("belongs")
    private ProfileTrilean belongs;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("offset")
    private long offset;

    public ContainerProfile() {
    }

    // Constructor for assignments
    public ContainerProfile(CvcqlAssignment assignment, ProfileTrilean belongs) {
        // The whole assignment is kept as JSON; the fields set below are only copies taken from
        // it.
        this.serialisedProfile = new Gson().toJson(assignment, CvcqlAssignment.class);
        this.profileName = assignment.getName();
        this.cvcqlVersion = "";
        this.profileVersion = ASSIGNMENT_VERSION;
        this.profileId = assignment.getProfileId();
        // Long.MAX_VALUE for both the update interval and the expiry means an assignment has no
        // refresh period and no expiry.
        this.updateEvery = Long.MAX_VALUE;
        this.expiry = Long.MAX_VALUE;
        this.belongs = belongs;
        // Assignments are stamped with the creation time, while the CVCQL constructor sets
        // timestamp to 0.
        this.timestamp = System.currentTimeMillis();
        this.offset = TimeUtils.localOffset();
        this.profileDependencies = new ArrayList<>();
        this.poiDependencies = new ArrayList<>();
    }

    //Constructor for CVCQL profiles
    public ContainerProfile(CvcqlProfile cvcqlProfile, ProfileTrilean belongs) {
        this.serialisedProfile = new Gson().toJson(cvcqlProfile, CvcqlProfile.class);
        CvcqlMetadata metadata = cvcqlProfile.getMetadata();
        this.profileName = metadata.getName();
        this.cvcqlVersion = metadata.getCvcqlVersion();
        this.profileVersion = metadata.getProfileVersion();
        this.profileId = metadata.getProfileId();
        // Metadata gives the interval in days and the field holds milliseconds, so 7 becomes
        // 604,800,000.
        this.updateEvery = TimeUnit.DAYS.toMillis(metadata.getUpdateEvery());
        this.expiry = TimeUtils.toExpiryMillis(metadata.getExpires());
        this.belongs = belongs;
        this.timestamp = 0L;
        this.offset = TimeUtils.localOffset();
        // Dependency lists come from the metadata annotations, whereas the assignment constructor
        // starts with empty lists.
        this.profileDependencies = cvcqlProfile.getMetadata().getAnnotations().getProfileDependencies();
        this.poiDependencies = cvcqlProfile.getMetadata().getAnnotations().getProfilePoiDependencies();
    }


    /**
     * Returns the three-valued membership state; this is null on an instance made with the
     * no-argument constructor until setBelongs is called.
     */
    public ProfileTrilean isBelongs() {
        return belongs;
    }

    public void setBelongs(ProfileTrilean belongs) {
        this.belongs = belongs;
    }

    public void setUpdateEvery(long updateEvery) {
        this.updateEvery = updateEvery;
    }

    public long getUpdateEvery() {
        return updateEvery;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getCvcqlVersion() {
        return cvcqlVersion;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getSerialisedProfile() {
        return serialisedProfile;
    }

    public long getExpiry() {
        return expiry;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getOffset() {
        return offset;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setCvcqlVersion(String cvcqlVersion) {
        this.cvcqlVersion = cvcqlVersion;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setSerialisedProfile(String serialisedProfile) {
        this.serialisedProfile = serialisedProfile;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Parses serialisedProfile on every call as a CvcqlProfile and returns a new object each time,
     * so changing the result does not change this entry.
     */
    public CvcqlProfile getCvcqlProfile() {
        return new Gson().fromJson(serialisedProfile, CvcqlProfile.class);
    }


    public List<String> getProfileDependencies() {
        return profileDependencies;
    }

    public List<String> getPoiDependencies() {
        return poiDependencies;
    }

    public void setProfileDependencies(List<String> profileDependencies) {
        this.profileDependencies = profileDependencies;
    }

    public void setPoiDependencies(List<String> poiDependencies) {
        this.poiDependencies = poiDependencies;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ContainerProfile)) {
            return false;
        } else {
            // Equality is decided by comparing hashCode values, which come from the profile name
            // alone, so two entries with the same name are equal even if their other fields
            // differ.
            return hashCode() == obj.hashCode();
        }
    }

    @Override
    public int hashCode() {
        // Needs a non-null profileName; an instance from the no-argument constructor throws
        // NullPointerException here until setProfileName is called.
        return getProfileName().hashCode();
    }

    @Override
    public String toString() {
        // Both dependency lists are passed to TextUtils.join and printed as comma-separated
        // values.
        return "ContainerProfile{" +
                "profileName='" + profileName + '\'' +
                ", cvcqlVersion='" + cvcqlVersion + '\'' +
                ", profileVersion=" + profileVersion +
                ", profileId='" + profileId + '\'' +
                ", updateEvery=" + updateEvery +
                ", profileDependencies=" + TextUtils.join(",", profileDependencies) +
                ", poiDependencies=" + TextUtils.join(",", poiDependencies) +
                ", expiry=" + expiry +
                ", belongs=" + belongs +
                ", timestamp=" + timestamp +
                ", offset=" + offset +
                '}';
    }
}
