package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the get_auth_token call: the token and its lifetime in seconds.
 */
public class ResponseAuthentication {
    /**
     * Null when the answer lacks the key.
     */
    @SerializedName("authentication_token") public String authenticationToken;
    /**
     * Seconds; 0 when the key is missing, since Gson leaves primitive defaults.
     */
    @SerializedName("expires_in") public long expiresIn;

    public String getAuthenticationToken() { return authenticationToken; }

    public long getExpiresIn() { return expiresIn; }
}
