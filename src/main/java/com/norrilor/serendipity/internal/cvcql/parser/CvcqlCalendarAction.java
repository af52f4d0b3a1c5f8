package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Shows the notification at an absolute date ("yyyy-MM-dd'T'HH:mm:ss", UTC).
 */
public class CvcqlCalendarAction implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("absolute")
    public String absolute;

    public String getAbsolute() {
        return absolute;
    }

    @Override
    public String toString() {
        return "CvcqlCalendarAction{absolute='" + absolute + "'}";
    }
}
