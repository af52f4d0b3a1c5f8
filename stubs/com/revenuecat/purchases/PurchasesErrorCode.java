/* Stand-in for RevenueCat purchases (com.revenuecat.purchases, not served): no store behind it; it answers unpaid. */
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    UnknownError,
    PurchaseNotAllowedError,
    StoreProblemError,
    NetworkError
}
