/*
 * Holds framework credentials and session state: framework id, password, authentication token,
 * client configuration and a token expiry. The fields are private and bound to camel-case JSON
 * keys for Gson. getClientId and getSecret read through the held ClientConfiguration rather than
 * storing their own copies. Because of that, they throw NullPointerException if the configuration
 * is null, for example after the no-argument constructor and before setClientConfiguration.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.framework;

import com.norrilor.serendipity.api.initialise.ClientConfiguration;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class FrameworkData implements Serializable {

    private static final long serialVersionUID = -4916230792048957626L;

    @SerializedName("frameworkId") private String frameworkId;
    @SerializedName("password") private String password;
    @SerializedName("authenticationToken") private String authenticationToken;
    /**
     * This field is not transient, so Java-serialising this object also serialises the referenced
     * ClientConfiguration, and that type must be Serializable for writeObject to succeed.
     */
    @SerializedName("clientConfiguration") private ClientConfiguration clientConfiguration;
    /**
     * No constructor sets expiresIn, so it stays 0 until setExpiresIn is called or Gson reads the
     * "expiresIn" key.
     */
    @SerializedName("expiresIn") private long expiresIn;

    public FrameworkData() {
    }

    public FrameworkData(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    /**
     * The configuration comes first here, ahead of the id, password and token, which differs from
     * the field declaration order.
     */
    public FrameworkData(ClientConfiguration clientConfiguration, String frameworkId, String password,
                         String authenticationToken) {
        this.frameworkId = frameworkId;
        this.password = password;
        this.authenticationToken = authenticationToken;
        this.clientConfiguration = clientConfiguration;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    /**
     * This dereferences clientConfiguration without a null check.
     */
    public String getClientId() {
        return clientConfiguration.getClientId();
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getFrameworkId() {
        return frameworkId;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The secret is taken live from the configuration, so replacing it through
     * setClientConfiguration changes what this returns.
     */
    public String getSecret() {
        return clientConfiguration.getClientSecret();
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setFrameworkId(String frameworkId) {
        this.frameworkId = frameworkId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
