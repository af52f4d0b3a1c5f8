/*
 * Holds one haunt entry: start and end times, a duration, a day-of-year number, a HauntType, and a
 * location kept both as a LatLng and as separate latitude and longitude values. The constructor
 * sets only the time fields and the type, so the location fields stay null or 0 until their
 * setters run. Gson reads every field through the camelCase keys given. Instances sort by start
 * time through compareTo.
 */
package com.norrilor.serendipity.internal.lifecycle.haunt.model;

import com.norrilor.serendipity.internal.lifecycle.haunt.HauntManager.HauntType;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import common.TimeUtils;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import com.google.gson.annotations.SerializedName;

public class Haunt implements Serializable, Comparable<Haunt> {
  /**
   * Version ID for object serialization
   */
  private static final long serialVersionUID = -3317845275127793903L;

  @SerializedName("startTime")
  private long startTime;

  @SerializedName("endTime")
  private long endTime;

  @SerializedName("latLng")
  private LatLng latLng;

  @SerializedName("y_latitude")
  private double y_latitude;

  @SerializedName("x_longitude")
  private double x_longitude;

  @SerializedName("duration")
  private long duration;

  @SerializedName("dayOfYear")
  private int dayOfYear;

  @SerializedName("hauntType")
  private HauntType hauntType;

  public Haunt() {}

  public Haunt(long startTime, long endTime, long duration, int dayOfYear, HauntType type) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.duration = duration;
    this.dayOfYear = dayOfYear;
    this.hauntType = type;
  }

  /**
   * Orders ascending by startTime using Long.compare, which avoids the overflow that casting a
   * difference of two longs to int could hit. Starts of 1000 and 2000 give a negative result, and
   * haunts with the same start compare as 0 whatever their other fields hold.
   */
  @Override
  public int compareTo(Haunt haunt) {
    return Long.compare(startTime, haunt.startTime);
  }

  public int getDayOfYear() {
    return dayOfYear;
  }

  public long getDuration() {
    return duration;
  }

  public long getEndTime() {
    return endTime;
  }

  public HauntType getHauntType() {
    return this.hauntType;
  }


  public LatLng getLatLng() {
    return latLng;
  }

  public long getStartTime() {
    return startTime;
  }

  public double getX_longitude() {
    return x_longitude;
  }

  public double getY_latitude() {
    return y_latitude;
  }


  public void setHauntType(HauntType type) {
    this.hauntType = type;
  }

  public void setLatLng(LatLng latLng) {
    this.latLng = latLng;
  }

  public void setX_longitude(double x_longitude) {
    this.x_longitude = x_longitude;
  }

  public void setY_latitude(double y_latitude) {
    this.y_latitude = y_latitude;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TagHistogram{");
    sb.append("startTime=").append(TimeUtils.formatTime(startTime));
    sb.append(", endTime=").append(TimeUtils.formatTime(endTime));
    // Duration is read as milliseconds and truncated to whole minutes, so 5,400,000 prints as 90
    // and 119,999 prints as 1.
    sb.append(", duration mins=").append(TimeUnit.MILLISECONDS.toMinutes(duration));
    sb.append(", dayOfYear=").append(dayOfYear);
    sb.append(", y_latitude=").append(y_latitude);
    sb.append(", x_longitude=").append(x_longitude);
    sb.append('}');
    return sb.toString();
  }
}
