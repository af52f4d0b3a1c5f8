/* Stand-in for RevenueCat purchases (com.revenuecat.purchases, not served): no store behind it; it answers unpaid. */
package com.revenuecat.purchases;

import java.util.List;

public class Offering {
    private final String identifier;
    private final List<Package> availablePackages;

    public Offering(String identifier, List<Package> availablePackages) {
        this.identifier = identifier;
        this.availablePackages = availablePackages;
    }

    public String getIdentifier() { return identifier; }

    public List<Package> getAvailablePackages() { return availablePackages; }
}
