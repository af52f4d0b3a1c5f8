/*
 * Describes the device and operating system section of a report: permissions as a list of string
 * maps, details as a string map, a nested Device with battery data, and several strings, ints and
 * a boolean, each tied by Gson to its JSON key. Most values are fixed by the constructor, but
 * homeFallback, personalisation and userPasscode have setters and can be changed afterwards.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class OperativeSystemStats implements Serializable {

    private static final long serialVersionUID = -1_745_145_755_611_328_417L;

    @SerializedName("permissions")
    private List<Map<String, String>> permissions;

    @SerializedName("details")
    private Map<String, String> details;

    @SerializedName("device")
    private Device device;

    @SerializedName("subscription")
    private String subscription;

    @SerializedName("lives_in")
    private String livesIn;

    /**
     * acornCode and seiVersion are ints, so a missing key deserializes as 0.
     */
    @SerializedName("acorn_code")
    private int acornCode;

    @SerializedName("sei_version")
    private int seiVersion;

    @SerializedName("home_fallback")
    private int homeFallback;

    @SerializedName("user_passcode")
    private String userPasscode;

    /**
     * The field is named personalisation but appears in JSON as ad_personalisation; it stays false
     * when the key is absent.
     */
    @SerializedName("ad_personalisation")
    private boolean personalisation;

    public OperativeSystemStats() {
        //Default constructor
    }

    /**
     * The parameter order differs from the field order: livesIn comes after acornCode and
     * seiVersion here, so callers must follow this signature, not the field layout.
     */
    public OperativeSystemStats(
            List<Map<String, String>> permissions,
            Map<String, String> details,
            Device device,
            String subscription,
            int acornCode,
            int seiVersion,
            String livesIn,
            int homeFallback,
            String userPasscode,
            boolean personalisation
    ) {
        this.permissions = permissions;
        this.details = details;
        this.device = device;
        this.subscription = subscription;
        this.livesIn = livesIn;
        this.acornCode = acornCode;
        this.seiVersion = seiVersion;
        this.homeFallback = homeFallback;
        this.userPasscode = userPasscode;
        this.personalisation = personalisation;
    }

    public int getAcornCode() {
        return acornCode;
    }

    public Map<String, String> getDetails() {
        return details;
    }

    public Device getDevice() {
        return device;
    }

    public int getHomeFallback() {
        return homeFallback;
    }

    public String getLivesIn() {
        return livesIn;
    }

    public List<Map<String, String>> getPermissions() {
        return permissions;
    }

    public int getSeiVersion() {
        return seiVersion;
    }

    public String getSubscription() {
        return subscription;
    }

    public String getUserPasscode() {
        return userPasscode;
    }

    public boolean isPersonalisation() {
        return personalisation;
    }

    /**
     * These setters change the instance in place, so every holder of a shared instance sees the
     * new value.
     */
    public void setHomeFallback(int homeFallback) {
        this.homeFallback = homeFallback;
    }

    public void setPersonalisation(boolean personalisation) {
        this.personalisation = personalisation;
    }

    public void setUserPasscode(String userPasscode) {
        this.userPasscode = userPasscode;
    }
}
