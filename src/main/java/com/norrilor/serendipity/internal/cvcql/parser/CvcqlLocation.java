/*
 * Two string lists read from cluster_types and pois, used as the locations value of a has_visited
 * condition.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CvcqlLocation implements Serializable {
    private static final long serialVersionUID = -6660244413498870716L;

    @SerializedName("cluster_types")
    public List<String> clusterTypes;
    @SerializedName("pois")
    public List<String> pois;

    /**
     * The getters hand back the stored lists themselves, so any change a caller makes to a
     * returned list shows up in this object.
     */
    public List<String> getClusterTypes() {
        return clusterTypes;
    }

    public List<String> getPois() {
        return pois;
    }

    public void setClusterTypes(List<String> clusterTypes) {
        this.clusterTypes = clusterTypes;
    }

    public void setPois(List<String> pois) {
        this.pois = pois;
    }

    @Override
    public String toString() {
        // A null list is printed as null rather than joined.
        return "CvcqlLocation{" +
                "clusterTypes='" + (clusterTypes == null ? "null" : TextUtils.join(",", clusterTypes)) + '\'' +
                ", pois=" + (pois == null ? "null" : TextUtils.join(",", pois)) +
                '}';
    }
}
