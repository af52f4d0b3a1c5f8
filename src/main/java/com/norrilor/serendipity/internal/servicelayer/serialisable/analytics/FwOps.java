/*
 * Groups framework operation counters with a list of APIError entries, which Gson writes as the
 * api_errors JSON array alongside config_count, geopoint_count and auth_fail_count.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FwOps implements Serializable {

    private static final long serialVersionUID = 8_624_942_316_338_136_463L;

    @SerializedName("config_count")
    private int config_count;

    @SerializedName("geopoint_count")
    private int geopoint_count;

    @SerializedName("auth_fail_count")
    private int auth_fail_count;

    /**
     * Unlike the other fields, its Java name is camelCase while its key is snake_case; it is null
     * rather than empty when the key is absent.
     */
    @SerializedName("api_errors")
    private List<APIError> apiErrors;

    public FwOps() {
        //Default constructor
    }

    /**
     * Stores the list reference as passed.
     */
    public FwOps(int config_count, int geopoint_count, int auth_fail_count, List<APIError> apiErrors) {
        this.config_count = config_count;
        this.geopoint_count = geopoint_count;
        this.auth_fail_count = auth_fail_count;
        this.apiErrors = apiErrors;
    }

    public List<APIError> getApiErrors() {
        return apiErrors;
    }

    public int getAuth_fail_count() {
        return auth_fail_count;
    }

    public int getConfig_count() {
        return config_count;
    }

    public int getGeopoint_count() {
        return geopoint_count;
    }
}
