package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.AnalyticsModel;

import java.util.List;

/**
 * Body of the analytics call: the daily analytics reports.
 */
public class RequestAnalytics {
    /**
     * SerializedName fixes the JSON keys, so the Java names can change without changing the body.
     */
    @SerializedName("client_id") public String clientId;
    @SerializedName("framework_id") public String frameworkId;
    @SerializedName("data") public List<AnalyticsModel> data;
    /**
     * Gson always writes primitive longs, sending 0 rather than leaving the key out.
     */
    @SerializedName("config_version") public long configVersion;
    @SerializedName("config_revision") public long configRevision;
    @SerializedName("app_name") public String appName;
    @SerializedName("app_version") public String appVersion;

    public RequestAnalytics(String clientId, String frameworkId, List<AnalyticsModel> data,
                            long configVersion, long configRevision, String appName, String appVersion) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.data = data;
        this.configVersion = configVersion;
        this.configRevision = configRevision;
        this.appName = appName;
        this.appVersion = appVersion;
    }
}
