/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package com.sourcepoint.cmplibrary.model;

public enum MessageLanguage {
    ENGLISH("EN"),
    GERMAN("DE"),
    FRENCH("FR");

    public final String value;

    MessageLanguage(String value) {
        this.value = value;
    }
}
