package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the register call: the new framework's id and password.
 */
public class ResponseRegistration {
    /**
     * The key is framework_id while the field is frameworkID; both fields stay null if the answer
     * lacks them.
     */
    @SerializedName("framework_id") public String frameworkID;
    @SerializedName("framework_password") public String frameworkPassword;

    public String getFrameworkID() { return frameworkID; }

    public String getFrameworkPassword() { return frameworkPassword; }
}
