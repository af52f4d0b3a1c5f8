/*
 * Gson-mapped profile annotations, read from keys carrying an "sdk@" prefix. It holds two lists of
 * dependency names, one for profiles and one for POIs, and an is_external flag. Both lists start
 * empty so absent keys leave them non-null, and isExternal stays false when its key is missing.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProfileAnnotations implements Serializable {
  private static final long serialVersionUID = 6243094529211040029L;
  /**
   * The value attribute gives the exact JSON key, including the "sdk@" prefix, that Gson matches
   * for this field.
   */
  @SerializedName(value = "sdk@profile_dependencies") public List<String> profileDependencies =
      new ArrayList<>();
  @SerializedName(value = "sdk@profile_poi_dependencies") public List<String> profilePoiDependencies =
      new ArrayList<>();
  @SerializedName(value = "sdk@is_external") public boolean isExternal;

  public ProfileAnnotations() {
  }

  public List<String> getProfileDependencies() {
    return profileDependencies;
  }

  public List<String> getProfilePoiDependencies() {
    return profilePoiDependencies;
  }

  public boolean isExternal() {
    return isExternal;
  }

  /**
   * The setter is named setExternal while the getter is isExternal, both backed by the isExternal
   * field.
   */
  public void setExternal(boolean external) {
    isExternal = external;
  }

  public void setProfileDependencies(List<String> profileDependencies) {
    this.profileDependencies = profileDependencies;
  }

  public void setProfilePoiDependencies(List<String> profilePoiDependencies) {
    this.profilePoiDependencies = profilePoiDependencies;
  }

  /**
   * TextUtils.join iterates each list, so both lists must be non-null here. With isExternal false
   * and dependencies "a" and "b", the output is "ProfileAnnotations{,
   * isExternal=falseprofileDependencies=a,bprofilePoiDependencies=}".
   */
  @Override public String toString() {
    return "ProfileAnnotations{, isExternal="
        + isExternal
        + "profileDependencies="
        + TextUtils.join(",", profileDependencies)
        + "profilePoiDependencies="
        + TextUtils.join(",", profilePoiDependencies)
        + '}';
  }
}
