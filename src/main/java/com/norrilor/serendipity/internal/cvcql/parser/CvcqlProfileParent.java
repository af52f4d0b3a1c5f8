/*
 * Top-level Gson wrapper whose only content is the object under the JSON "profile" key. It has a
 * getter but no setter, so the profile is filled by Gson or by writing the public field.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlProfileParent implements Serializable {
  private static final long serialVersionUID = -2564680008249164846L;
  @SerializedName("profile") public CvcqlProfile cvcqlProfile;

  public CvcqlProfileParent() {

  }

  public CvcqlProfile getCvcqlProfile() {
    return cvcqlProfile;
  }

  @Override public String toString() {
    return "CvcqlProfileParent{" + "cvcqlProfile=" + cvcqlProfile + '}';
  }
}
