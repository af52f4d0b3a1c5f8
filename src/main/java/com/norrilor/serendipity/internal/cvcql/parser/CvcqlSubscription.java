/*
 * Gson-mapped subscription predicate holding one string from the JSON "level" key. It has a getter
 * but no setter, and a toString for logging.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlSubscription implements Serializable {
  private static final long serialVersionUID = 5099873694084535262L;
  @SerializedName("level") public String level;

  public CvcqlSubscription() {

  }

  public String getLevel() {
    return level;
  }

  @Override public String toString() {
    return "CvcqlSubscription{" + "level='" + level + '\'' + '}';
  }
}
