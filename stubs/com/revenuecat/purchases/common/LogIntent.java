/* Stand-in for RevenueCat purchases (com.revenuecat.purchases, not served): its debug log. */
package com.revenuecat.purchases.common;

public enum LogIntent {
    DEBUG,
    INFO,
    WARNING,
    GOOGLE_ERROR,
    RC_ERROR
}
