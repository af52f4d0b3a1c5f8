/* Stand-in for RevenueCat purchases (com.revenuecat.purchases, not served): its debug log. */
@file:JvmName("LogUtilsKt")

package com.revenuecat.purchases.common

fun log(intent: LogIntent, message: String) {
    if (intent == LogIntent.GOOGLE_ERROR || intent == LogIntent.RC_ERROR) {
        android.util.Log.e("Purchases", message)
    } else {
        // Debug lines show even with debug logs off, unlike RevenueCat's.
        android.util.Log.d("Purchases", message)
    }
}
