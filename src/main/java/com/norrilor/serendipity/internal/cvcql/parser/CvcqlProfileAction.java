/*
 * Gson-mapped action tied to a profile: profile name, version and minimum version, the action's id
 * and version, an expiry string, a CVCQL version string and the notification to show. Fields are
 * public and also exposed through getters and setters. Nothing here validates, parses or compares
 * them; how expires and the version numbers are read is up to callers.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlProfileAction implements Serializable {
  private static final long serialVersionUID = -8729149200856832177L;
  /**
   * Kept as the raw JSON string; no date parsing happens in this class.
   */
  @SerializedName("expires") public String expires;
  @SerializedName("cvcql_version") public String cvcqlVersion;
  /**
   * The int version fields stay 0 when their JSON key is absent, so a 0 here cannot be told apart
   * from a missing value.
   */
  @SerializedName("action_version") public int actionVersion;
  @SerializedName("profile_name") public String profileName;
  @SerializedName("min_profile_version") public int minProfileVersion;
  @SerializedName("action_id") public String actionId;
  @SerializedName("profile_version") public int profileVersion;
  /**
   * Nested notification object; null when the JSON has no "notification" key.
   */
  @SerializedName("notification") public CvcqlNotification cvcqlNotification;

  public CvcqlProfileAction() {

  }

  public String getActionId() {
    return actionId;
  }

  public int getActionVersion() {
    return actionVersion;
  }

  public CvcqlNotification getCvcqlNotification() {
    return cvcqlNotification;
  }

  public String getCvcqlVersion() {
    return cvcqlVersion;
  }

  public String getExpires() {
    return expires;
  }

  public int getMinProfileVersion() {
    return minProfileVersion;
  }

  public String getProfileName() {
    return profileName;
  }

  public int getProfileVersion() {
    return profileVersion;
  }

  public void setActionId(String actionId) {
    this.actionId = actionId;
  }

  public void setActionVersion(int actionVersion) {
    this.actionVersion = actionVersion;
  }

  public void setCvcqlNotification(CvcqlNotification cvcqlNotification) {
    this.cvcqlNotification = cvcqlNotification;
  }

  public void setCvcqlVersion(String cvcqlVersion) {
    this.cvcqlVersion = cvcqlVersion;
  }

  public void setExpires(String expires) {
    this.expires = expires;
  }

  public void setMinProfileVersion(int minProfileVersion) {
    this.minProfileVersion = minProfileVersion;
  }

  public void setProfileName(String profileName) {
    this.profileName = profileName;
  }

  public void setProfileVersion(int profileVersion) {
    this.profileVersion = profileVersion;
  }

  @Override public String toString() {
    // actionVersion is printed inside quotes, while minProfileVersion and profileVersion are
    // printed bare, although all three are ints.
    return "CvcqlProfileAction{"
        + "expires='"
        + expires
        + '\''
        + ", cvcqlVersion='"
        + cvcqlVersion
        + '\''
        + ", actionVersion='"
        + actionVersion
        + '\''
        + ", profileName='"
        + profileName
        + '\''
        + ", minProfileVersion="
        + minProfileVersion
        + ", actionId='"
        + actionId
        + '\''
        + ", profileVersion="
        + profileVersion
        + ", cvcqlNotification="
        + cvcqlNotification
        + '}';
  }
}
