package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;

/**
 * The sender's fields that the service-layer and app_session bodies share: who sends, from which
 * app, under which config.
 */
public class RequestSender {
    /**
     * These keys appear in both RequestServiceLayer and RequestSessions bodies, so renaming one
     * changes both calls.
     */
    @SerializedName("client_id") public String clientId;
    @SerializedName("framework_id") public String frameworkId;
    @SerializedName("app_name") public String appName;
    @SerializedName("app_version") public String appVersion;
    /**
     * The config numbers are primitives, so Gson always writes them, as 0 when the caller passes
     * 0.
     */
    @SerializedName("config_version") public long configVersion;
    @SerializedName("config_revision") public long configRevision;

    public RequestSender(String clientId, String frameworkId, String appName, String appVersion,
                         long configVersion, long configRevision) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.configVersion = configVersion;
        this.configRevision = configRevision;
    }
}
