/*
 * Holds one journey as Gson reads it from JSON: a type, start and end time strings, and an ordered
 * list of JourneyLeg objects, each of which holds its own JourneySegment objects. The class is
 * also Java-serializable. journeyId is transient, so neither Java serialization nor Gson's default
 * settings carry it, and it has to be set with setJourneyId after loading.
 */
package com.norrilor.serendipity.internal.journey;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A POJO class representing a highlevel information
 * about an Individual Journey. Contains series of legs
 */

public class Journey implements Serializable {

  /**
   * Version ID for object serialization
   * */
  private static final long serialVersionUID = -3589255148303041009L;

  @SerializedName("journey_type")
  public String journeyType;

  public transient String journeyId;

  @SerializedName("start_time")
  public String startTime;

  @SerializedName("end_time")
  public String endTime;

  /**
   * Starts as an empty list, so a Journey built in code prints legs= with nothing after it. A JSON
   * legs array replaces this list.
   */
  @SerializedName("legs")
  public List<JourneyLeg> legs = new ArrayList<>();


  public String getEndTime() {
    return endTime;
  }

  public String getJourneyId() {
    return journeyId;
  }

  public String getJourneyType() {
    return journeyType;
  }

  public List<JourneyLeg> getLegs() {
    return legs;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setJourneyId(String journeyId) {
    this.journeyId = journeyId;
  }

  public void setJourneyType(String journeyType) {
    this.journeyType = journeyType;
  }

  public void setLegs(List<JourneyLeg> legs) {
    this.legs = legs;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Journey{");
    sb.append("startTime='")
            .append(startTime)
            .append('\'');
    sb.append(", endTime='")
            .append(endTime)
            .append('\'');
    sb.append(", journeyType='")
            .append(journeyType)
            .append('\'');
    // Each leg is rendered by its own toString and joined with commas, with no brackets around the
    // list.
    sb.append(", legs=")
            .append(TextUtils.join(",", legs));
    sb.append('}');
    return sb.toString();
  }
}
