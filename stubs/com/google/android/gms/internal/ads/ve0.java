package com.google.android.gms.internal.ads;

import org.json.JSONObject;

/**
 * Stand-in for an obfuscated ad web view interface of an ads build that no registry serves with
 * these members (an ad service, not rebuilt): the calls that the project's code makes on it.
 */
public interface ve0 {

    /** Sends the named event with its data to the ad's page. */
    void zzr(String event, JSONObject data);

    /** Removes the handler registered for the named message. */
    void zzab(String name, Object handler);

    /** Tells the ad that its overlay has closed. */
    void zzK();
}
