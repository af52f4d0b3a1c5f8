package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the get_auth_token call: the registered framework's credentials.
 */
public class RequestAuthentication {
    @SerializedName("client_id") public String clientId;
    @SerializedName("framework_id") public String frameworkId;
    @SerializedName("password") public String password;
    /**
     * Primitive longs are always written, as 0 when the caller passes 0.
     */
    @SerializedName("config_version") public long configVersion;
    @SerializedName("config_revision") public long configRevision;

    public RequestAuthentication(String clientId, String frameworkId, String password,
                                 long configVersion, long configRevision) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.password = password;
        this.configVersion = configVersion;
        this.configRevision = configRevision;
    }
}
