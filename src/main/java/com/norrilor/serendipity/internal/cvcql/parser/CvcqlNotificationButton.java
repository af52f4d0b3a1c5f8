/*
 * Gson-mapped button for a notification, filled from the JSON "text" and "deep_link" keys. It is
 * Serializable so it can travel inside a CvcqlPayload.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlNotificationButton implements Serializable {
  private static final long serialVersionUID = -4242029874050990974L;
  @SerializedName("text") public String text;
  /**
   * Starts as an empty string, so a button whose JSON has no deep_link key keeps "" instead of
   * null.
   */
  @SerializedName("deep_link") public String uri = "";

  public CvcqlNotificationButton() {
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  @Override public String toString() {
    return "CvcqlNotificationButton{"
        + "text='"
        + text
        + '\''
        + ", uri='"
        + uri
        + '\''
        + '}';
  }
}
