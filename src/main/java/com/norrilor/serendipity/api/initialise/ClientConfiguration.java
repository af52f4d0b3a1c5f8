package com.norrilor.serendipity.api.initialise;

import com.google.gson.annotations.SerializedName;

/**
 * Client Configuration for Serendipity.
 *
 * <p>
 *     A client configuration is used to configure Serendipity Android SDK.
 * </p>
 */
public class ClientConfiguration {

    /**
     * Serendipity Android SDK ClientID.
     */
    @SerializedName("clientId")
    public final String clientId;

    /**
     * Serendipity Android SDK Client Secret
     */
    @SerializedName("clientSecret")
    public final String clientSecret;


    /**
     * signature is neither final nor set by the constructor. It stays null until setSignature is
     * called, and it is serialized under the key "signature".
     */
    @SerializedName("signature")
    public String signature;


    /**
     * Creates a configuration for the Serendipity Android SDK.
     *
     * @param clientId      Serendipity Android SDK ClientID.
     * @param clientSecret  Serendipity Android SDK Client Secret.
     */
    public ClientConfiguration(final String clientId, final String clientSecret) {
        // Neither value is checked for null or empty, and both are fixed once constructed.
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * Returns the ClientID of the configuration.
     *
     * @return The ClientID.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns the Client Secret of the configuration.
     *
     * @return The Client Secret.
     */
    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Returns the signature of the configuration.
     *
     * @return The signature.
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Sets the signature of the configuration.
     *
     * @param signature The signature.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }
}
