/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package com.sourcepoint.cmplibrary.model;

public enum PMTab {
    DEFAULT,
    PURPOSES,
    VENDORS,
    FEATURES
}
