/*
 * Gson-mapped action holding a list of untyped ranges, integer offset and index values, and two
 * strings read from "start_or_end" and "display_date". Each is exposed through a getter and a
 * setter.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CvcqlWooAction implements Serializable {
  private static final long serialVersionUID = -5573257686595407427L;
  /**
   * Elements are typed as Object, so Gson fills them with its generic representations (maps,
   * lists, strings, doubles or booleans) rather than a specific class.
   */
  @SerializedName("ranges") public List<Object> ranges;
  @SerializedName("offset") public int offset;
  @SerializedName("index") public int index;
  @SerializedName("start_or_end") public String startEnd;
  @SerializedName("display_date") public String displayDate;

  public CvcqlWooAction() {
    // Set in the constructor, which Gson uses, so JSON without a "ranges" key leaves an empty list
    // rather than null.
    ranges = new ArrayList<>();
  }

  public String getDisplayDate() {
    return displayDate;
  }

  public int getIndex() {
    return index;
  }

  public int getOffset() {
    return offset;
  }

  public List<Object> getRanges() {
    return ranges;
  }

  public String getStartEnd() {
    return startEnd;
  }

  public void setDisplayDate(String displayDate) {
    this.displayDate = displayDate;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public void setRanges(List<Object> ranges) {
    this.ranges = ranges;
  }

  public void setStartEnd(String startEnd) {
    this.startEnd = startEnd;
  }
}
