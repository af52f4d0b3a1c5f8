// Stand-in for RevenueCat's PurchasesErrorCode (purchases 4.x is not served): the kinds of
// purchase error the app reports by name.
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    /**
     * Only some of RevenueCat's codes.
     */
    UnknownError,
    PurchaseCancelledError,
    StoreProblemError,
    PurchaseNotAllowedError,
    ProductNotAvailableForPurchaseError,
    NetworkError,
    ConfigurationError
}
