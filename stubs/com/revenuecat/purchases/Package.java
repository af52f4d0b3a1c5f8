/* Stand-in for RevenueCat purchases (com.revenuecat.purchases, not served): no store behind it; it answers unpaid. */
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public class Package {
    private final String identifier;
    private final SkuDetails product;

    public Package(String identifier, SkuDetails product) {
        this.identifier = identifier;
        this.product = product;
    }

    public String getIdentifier() { return identifier; }

    public SkuDetails getProduct() { return product; }
}
