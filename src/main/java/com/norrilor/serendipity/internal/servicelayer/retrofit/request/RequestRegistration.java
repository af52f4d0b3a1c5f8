package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the register call: the client's credentials and the device that registers.
 */
public class RequestRegistration {
    @SerializedName("client_id") public String clientId;
    @SerializedName("client_secret") public String clientSecret;
    @SerializedName("device_id") public String deviceId;
    @SerializedName("install_id") public String installId;
    @SerializedName("signature") public String signature;
    @SerializedName("os") public String os;
    @SerializedName("os_version") public String osVersion;
    @SerializedName("manufacturer") public String manufacturer;
    @SerializedName("model") public String model;

    /**
     * Takes all nine values in the order of the JSON fields; a swapped pair of Strings would still
     * compile.
     */
    public RequestRegistration(String clientId, String clientSecret, String deviceId, String installId,
                               String signature, String os, String osVersion, String manufacturer,
                               String model) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.deviceId = deviceId;
        this.installId = installId;
        this.signature = signature;
        this.os = os;
        this.osVersion = osVersion;
        this.manufacturer = manufacturer;
        this.model = model;
    }

    /**
     * Leaves out clientSecret, installId, signature and manufacturer, so a logged request carries
     * neither the secret nor the signature.
     */
    @Override
    public String toString() {
        return "RequestRegistration{clientId='" + clientId + "', deviceId='" + deviceId + "', os='" + os
                + "', osVersion='" + osVersion + "', model='" + model + "'}";
    }
}
