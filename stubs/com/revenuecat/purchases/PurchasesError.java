// Stand-in for RevenueCat's PurchasesError (purchases 4.x is not served): an error code and its
// message.
package com.revenuecat.purchases;

public class PurchasesError {

    public final PurchasesErrorCode code;
    public final String message;

    public PurchasesError(PurchasesErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public PurchasesErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PurchasesError(code=" + code + ", message='" + message + "')";
    }
}
