/* Stand-in for RevenueCat purchases (com.revenuecat.purchases, not served): no store behind it; it answers unpaid. */
package com.revenuecat.purchases.interfaces;

public interface Callback<T> {
    void onReceived(T value);
}
