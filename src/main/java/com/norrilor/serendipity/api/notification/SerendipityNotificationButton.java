/*
 * Holds one notification button as a label and a target uri, serializable both by Java
 * serialization and by Gson, which maps the fields to the JSON names button_text and uri.
 */
package com.norrilor.serendipity.api.notification;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the details of buttons to display on a notification
 */
public class SerendipityNotificationButton implements Serializable {
    private static final long serialVersionUID = 8222352156857594914L;
    @SerializedName("button_text")
    private String buttonText;
    @SerializedName("uri")
    private String uri = "";

    /**
     * Leaves buttonText null and uri empty until the fields are filled, for example by Gson.
     */
    public SerendipityNotificationButton() {
    }

    public SerendipityNotificationButton(final String buttonText,
                                         final String uri) {
        this.buttonText = buttonText;
        this.uri = uri;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "SerendipityNotificationButton{" +
                "buttonText='" + buttonText + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
