/*
 * Carries one segment of a leg as Gson reads it: start and end time strings plus an activity
 * string and a connectivity string, all kept as given with no parsing or checks. JourneyLeg joins
 * these through toString when it prints its segments.
 */
package com.norrilor.serendipity.internal.journey;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * A POJO class representing a segment of a leg in an Individual Journey.
 */

public class JourneySegment implements Serializable {

  /**
   * Version ID for object serialization
   * */
  private static final long serialVersionUID = 7945651052081888286L;

  @SerializedName("start_time")
  public String startTime;

  @SerializedName("end_time")
  public String endTime;

  /**
   * activity and connectivity are free strings: any JSON value is accepted as it is, and an absent
   * key leaves null.
   */
  @SerializedName("activity")
  public String activity;

  @SerializedName("connectivity")
  public String connectivity;


  public String getActivity() {
    return activity;
  }

  public String getConnectivity() {
    return connectivity;
  }

  public String getEndTime() {
    return endTime;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setActivity(String activity) {
    this.activity = activity;
  }

  public void setConnectivity(String connectivity) {
    this.connectivity = connectivity;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("JourneySegment{");
    // Every field is quoted, so a null value prints as startTime='null'.
    sb.append("startTime='").append(startTime).append('\'');
    sb.append(", endTime='").append(endTime).append('\'');
    sb.append(", activity='").append(activity).append('\'');
    sb.append(", connectivity='").append(connectivity).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
