/*
 * Groups three lists parsed from one JSON object: received entries, error entries and action
 * entries, under the keys received, error and actions_received. The lists are public fields and
 * also have getters and setters, so callers may reach them either way. Both paths hand out the
 * same list references, since the constructor, getters and setters assign and return them without
 * copying.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProfileData implements Serializable {

    private static final long serialVersionUID = -1960339992335267251L;

    @SerializedName("received")
    public List<ProfileReceived> profileReceivedList;

    @SerializedName("error")
    public List<ProfileError> profileErrorList;

    @SerializedName("actions_received")
    public List<ProfileActionsReceived> profileActionsList;

    /**
     * A key missing from the JSON leaves the matching list null rather than empty, so readers need
     * a null check before iterating any of the three.
     */
    public ProfileData() {
    }

    public ProfileData(List<ProfileReceived> profileReceivedList,
                       List<ProfileError> profileErrorList,
                       List<ProfileActionsReceived> profileActionsList) {
        this.profileReceivedList = profileReceivedList;
        this.profileErrorList = profileErrorList;
        this.profileActionsList = profileActionsList;
    }

    public List<ProfileActionsReceived> getProfileActionsList() {
        return profileActionsList;
    }

    public void setProfileActionsList(List<ProfileActionsReceived> profileActionsList) {
        this.profileActionsList = profileActionsList;
    }

    public List<ProfileError> getProfileErrorList() {
        return profileErrorList;
    }

    public void setProfileErrorList(List<ProfileError> profileErrorList) {
        this.profileErrorList = profileErrorList;
    }

    public List<ProfileReceived> getProfileReceivedList() {
        return profileReceivedList;
    }

    public void setProfileReceivedList(List<ProfileReceived> profileReceivedList) {
        this.profileReceivedList = profileReceivedList;
    }
}
