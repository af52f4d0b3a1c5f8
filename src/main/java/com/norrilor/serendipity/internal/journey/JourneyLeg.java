/*
 * Describes one leg of a journey, read by Gson from snake_case JSON keys: start and end time
 * strings, battery readings at each end, a label and tag list for the source and destination
 * clusters, and the ordered JourneySegment list that makes up the leg. Journey holds these in its
 * legs list and joins their toString output, which in turn joins each segment's toString. No list
 * field here has an initial value, so a leg built in code, or from JSON without those keys, keeps
 * them null.
 */
package com.norrilor.serendipity.internal.journey;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A POJO class representing a lowlevel information
 * about a leg in an Individual Journey. Contains series of segments
 */

public class JourneyLeg implements Serializable {
  /**
   * Version ID for object serialization
   * */
  private static final long serialVersionUID = 118262345130968891L;

  @SerializedName("start_time")
  public String startTime;

  @SerializedName("end_time")
  public String endTime;

  /**
   * Segments are kept in the order given; nothing here sorts them by time.
   */
  @SerializedName("segments")
  public List<JourneySegment> segments;

  /**
   * Battery values are plain ints, so a missing JSON key leaves them at 0, which cannot be told
   * apart from a real reading of 0.
   */
  @SerializedName("battery_start")
  public int batteryStart;

  @SerializedName("battery_end")
  public int batteryEnd;

  @SerializedName("cluster_label_source")
  public String clusterLabelSource;

  @SerializedName("cluster_label_destination")
  public String clusterLabelDestination;

  /**
   * Source and destination tags are separate lists, and the setters store the list they are given,
   * so later changes to the caller's list show up here.
   */
  @SerializedName("cluster_tags_source")
  public List<String> clusterTagsSource;

  @SerializedName("cluster_tags_destination")
  public List<String> clusterTagsDestination;


  public int getBatteryEnd() {
    return batteryEnd;
  }

  public int getBatteryStart() {
    return batteryStart;
  }

  public String getClusterLabelDestination() {
    return clusterLabelDestination;
  }

  public String getClusterLabelSource() {
    return clusterLabelSource;
  }

  public List<String> getClusterTagsDestination() {
    return clusterTagsDestination;
  }

  public List<String> getClusterTagsSource() {
    return clusterTagsSource;
  }

  public String getEndTime() {
    return endTime;
  }

  public List<JourneySegment> getSegments() {
    return segments;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setBatteryEnd(int batteryEnd) {
    this.batteryEnd = batteryEnd;
  }

  public void setBatteryStart(int batteryStart) {
    this.batteryStart = batteryStart;
  }

  public void setClusterLabelDestination(String clusterLabelDestination) {
    this.clusterLabelDestination = clusterLabelDestination;
  }

  public void setClusterLabelSource(String clusterLabelSource) {
    this.clusterLabelSource = clusterLabelSource;
  }

  public void setClusterTagsDestination(List<String> clusterTagsDestination) {
    this.clusterTagsDestination = clusterTagsDestination;
  }

  public void setClusterTagsSource(List<String> clusterTagsSource) {
    this.clusterTagsSource = clusterTagsSource;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setSegments(List<JourneySegment> segments) {
    this.segments = segments;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("JourneyLeg{");
    sb.append("startTime='")
            .append(startTime)
            .append('\'');
    sb.append(", endTime='")
            .append(endTime)
            .append('\'');
    // The battery ints are wrapped in quotes like the strings, so a start value of 80 prints as
    // batteryStart='80'.
    sb.append(", batteryStart='")
            .append(batteryStart)
            .append('\'');
    sb.append(", batteryEnd='")
            .append(batteryEnd)
            .append('\'');
    sb.append(", clusterLabelSource='")
            .append(clusterLabelSource)
            .append('\'');
    sb.append(", clusterLabelDestination='")
            .append(clusterLabelDestination)
            .append('\'');
    // Each of these joins iterates its list; a list that is not set prints as null.
    sb.append(", clusterTagsSource=")
            .append(clusterTagsSource == null ? null : TextUtils.join(",", clusterTagsSource));
    sb.append(", clusterTagsDestination=")
            .append(clusterTagsDestination == null ? null : TextUtils.join(",", clusterTagsDestination));
    // Segments come last and each is printed by JourneySegment.toString, giving nested output such
    // as segments=JourneySegment{...},JourneySegment{...}.
    sb.append(", segments=")
            .append(segments == null ? null : TextUtils.join(",", segments));
    sb.append('}');
    return sb.toString();
  }
}
