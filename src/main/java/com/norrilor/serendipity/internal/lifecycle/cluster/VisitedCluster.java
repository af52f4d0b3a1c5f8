/*
 * Records one stay at or pass through a location cluster: an id and label, coordinates, start and
 * end times, duration and offset, the JourneyEvent list tied to the visit, its tags and a
 * VisitedClusterType. Gson fills it through the snake_case keys. Because the class has a no-arg
 * constructor, its field initializers run first, so journeyEvents starts empty and the type starts
 * as NONE when the JSON lacks them. After construction only the end time, tags, events and type
 * can change; the id, label, coordinates, duration and offset stay as built.
 */
package com.norrilor.serendipity.internal.lifecycle.cluster;

import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import common.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class VisitedCluster implements Serializable {
  /**
   * Version ID for object serialization
   */
  private static final long serialVersionUID = -1693447035717227701L;

  @SerializedName("visited_cluster_id")
  private String visitedClusterId;

  @SerializedName("cluster_label")
  private String clusterLabel;

  @SerializedName("latitude")
  private double latitude;

  @SerializedName("longitude")
  private double longitude;

  @SerializedName("start_time")
  private long startTime;

  @SerializedName("end_time")
  private long endTime;

  /**
   * Duration is stored as passed in and is not worked out from startTime and endTime, so
   * setEndTime leaves it unchanged.
   */
  @SerializedName("duration")
  private long duration;

  @SerializedName("offset")
  private long offset;

  @SerializedName("journey_events")
  private List<JourneyEvent> journeyEvents = new ArrayList<>();

  @SerializedName("visited_cluster_type")
  private VisitedClusterType visitedClusterType = VisitedClusterType.NONE;

  /**
   * Has no initial value, unlike journeyEvents, so it stays null until setClusterTags is called or
   * the JSON carries the key.
   */
  @SerializedName("cluster_tags")
  private List<String> clusterTags;


  public VisitedCluster() { }

  public VisitedCluster(String visitedClusterId,
                        String clusterLabel,
                        double latitude,
                        double longitude,
                        long startTime,
                        long endTime,
                        long duration,
                        long offset) {
    this.visitedClusterId = visitedClusterId;
    this.clusterLabel = clusterLabel;
    this.latitude = latitude;
    this.longitude = longitude;
    this.startTime = startTime;
    this.endTime   = endTime;
    this.duration = duration;
    this.offset = offset;
  }

  public String getClusterLabel() {
    return clusterLabel;
  }

  public List<String> getClusterTags() {
    return clusterTags;
  }

  public long getDuration() {
    return duration;
  }

  public long getEndTime() {
    return endTime;
  }

  public List<JourneyEvent> getJourneyEvents() {
    return journeyEvents;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public long getOffset() {
    return offset;
  }

  public long getStartTime() {
    return startTime;
  }

  public String getVisitedClusterId() {
    return visitedClusterId;
  }

  public VisitedClusterType getVisitedClusterType() {
    return visitedClusterType;
  }

  public void setClusterTags(List<String> clusterTags) {
    this.clusterTags = clusterTags;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setJourneyEvents(List<JourneyEvent> journeyEvents) {
    this.journeyEvents = journeyEvents;
  }

  public void setVisitedClusterType(VisitedClusterType visitedClusterType) {
    this.visitedClusterType = visitedClusterType;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("VisitedCluster{");
    sb.append("visitedClusterId='").append(visitedClusterId).append('\'');
    sb.append(", clusterLabel='").append(clusterLabel).append('\'');
    sb.append(", latitude=").append(latitude);
    sb.append(", longitude=").append(longitude);
    // Start and end go through TimeUtils.formatTime, while duration and offset print as raw
    // numbers; journeyEvents and clusterTags are left out.
    sb.append(", startTime=").append(TimeUtils.formatTime(startTime));
    sb.append(", endTime=").append(TimeUtils.formatTime(endTime));
    sb.append(", duration=").append(duration);
    sb.append(", offset=").append(offset);
    sb.append(", visitedClusterType=").append(visitedClusterType);
    sb.append('}');
    return sb.toString();
  }

  /**
   * NONE is the value each new instance starts with until setVisitedClusterType or the JSON
   * supplies another.
   */
  public enum VisitedClusterType {
    NONE,
    VISITED,
    TRANSITED
  }
}
