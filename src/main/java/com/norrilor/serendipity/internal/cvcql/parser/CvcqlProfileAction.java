package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import xh.b_2;

/**
 * Parsed action tied to a profile, keyed by snake_case names; the int versions read as 0 when
 * their keys are absent.
 */
public class CvcqlProfileAction implements Serializable {
  private static final long serialVersionUID = -8729149200856832177L;
  /**
   * Kept as the raw string from the input; no date parsing is done here.
   */
  @b_2("expires") public String expires;
  @b_2("cvcql_version") public String cvcqlVersion;
  @b_2("action_version") public int actionVersion;
  @b_2("profile_name") public String profileName;
  /**
   * Stored next to profileVersion so the two can be compared elsewhere; nothing in this class
   * checks them.
   */
  @b_2("min_profile_version") public int minProfileVersion;
  @b_2("action_id") public String actionId;
  @b_2("profile_version") public int profileVersion;
  @b_2("notification") public CvcqlNotification cvcqlNotification;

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

  /**
   * actionVersion is printed inside quotes although it is an int, unlike the other version fields.
   */
  @Override public String toString() {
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
