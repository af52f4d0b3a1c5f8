/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package com.sourcepoint.cmplibrary.exception;

public enum CampaignType {
    GDPR,
    CCPA
}
