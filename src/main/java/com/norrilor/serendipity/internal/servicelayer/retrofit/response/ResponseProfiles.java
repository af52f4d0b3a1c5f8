package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAssignment;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileParent;

import java.util.List;

/**
 * Answer of the get_definitions call: the profiles to evaluate on the device and the profiles
 * that the server assigned.
 */
public class ResponseProfiles {
    /**
     * Maps the JSON keys "profiles" and "assignments"; either list is null when its key is
     * missing, so callers check both.
     */
    @SerializedName("profiles") public List<CvcqlProfileParent> cvcqlProfileParentList;
    @SerializedName("assignments") public List<CvcqlAssignment> cvcqlAssignmentsList;

    public List<CvcqlProfileParent> getCvcqlProfileParentList() { return cvcqlProfileParentList; }

    public List<CvcqlAssignment> getCvcqlAssignmentsList() { return cvcqlAssignmentsList; }
}
