/*
 * Gson-mapped notification payload holding the message, title, image, deep link and parsed
 * buttons. getNotificationType turns this into one of four SerendipityNotification layouts from
 * whether an image and buttons are present. getSerendipityNotificationButtons converts each parsed
 * CvcqlNotificationButton into the public SerendipityNotificationButton type.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import com.norrilor.serendipity.api.notification.SerendipityNotification;
import com.norrilor.serendipity.api.notification.SerendipityNotificationButton;

import common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CvcqlPayload implements Serializable {
  private static final long serialVersionUID = 9107852175905001615L;
  @SerializedName("message") public String message;
  @SerializedName("title") public String title;
  /**
   * imageUri, uri and buttons start as "" or an empty list, so a payload whose JSON lacks those
   * keys keeps non-null values.
   */
  @SerializedName("image") public String imageUri = "";
  @SerializedName("deep_link") public String uri = "";
  @SerializedName("buttons") public List<CvcqlNotificationButton> buttons = new ArrayList<>();

  public CvcqlPayload() {
  }

  public List<CvcqlNotificationButton> getButtons() {
    return buttons;
  }

  public String getImageUri() {
    return imageUri;
  }

  public String getMessage() {
    return message;
  }

  /**
   * The image is tested first, then the buttons. For example, imageUri "a.png" with two buttons
   * gives IMAGE_BUTTON, the same with no buttons gives IMAGE, and an empty imageUri with buttons
   * gives TEXT_BUTTON.
   */
  public SerendipityNotification.Type getNotificationType() {
    if (StringUtils.isNotEmpty(imageUri)) {
      if (StringUtils.isNotEmpty(buttons)) {
        return SerendipityNotification.Type.IMAGE_BUTTON;
      }
      return SerendipityNotification.Type.IMAGE;
    }
    if (StringUtils.isNotEmpty(buttons)) {
      return SerendipityNotification.Type.TEXT_BUTTON;
    }
    return SerendipityNotification.Type.TEXT;
  }

  /**
   * Builds a new list on every call, with one entry per parsed button in the same order, copying
   * text and uri. Changing the result does not affect buttons.
   */
  public List<SerendipityNotificationButton> getSerendipityNotificationButtons() {
    List<SerendipityNotificationButton> serendipityNotificationButtons = new ArrayList<>();
    for (CvcqlNotificationButton button : getButtons()) {
      serendipityNotificationButtons.add(
          new SerendipityNotificationButton(button.getText(), button.getUri()));
    }
    return serendipityNotificationButtons;
  }

  public String getTitle() {
    return title;
  }

  public String getUri() {
    return uri;
  }

  public void setButtons(List<CvcqlNotificationButton> buttons) {
    this.buttons = buttons;
  }

  public void setImageUri(String imageUri) {
    this.imageUri = imageUri;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  /**
   * TextUtils.join calls toString on each button, so the buttons appear in their own
   * CvcqlNotificationButton{...} form, separated by commas.
   */
  @Override public String toString() {
    return "CvcqlPayload{"
        + "message='"
        + message
        + '\''
        + ", title='"
        + title
        + '\''
        + ", imageUri='"
        + imageUri
        + '\''
        + ", uri='"
        + uri
        + '\''
        + ", buttons="
        + TextUtils.join(",", buttons)
        + '}';
  }
}
