/* Stand-in for RevenueCat purchases (com.revenuecat.purchases, not served): no store behind it; it answers unpaid. */
package com.revenuecat.purchases;

public class EntitlementInfo {
    private final String identifier;
    private final boolean active;
    private final Store store;

    public EntitlementInfo(String identifier, boolean active, Store store) {
        this.identifier = identifier;
        this.active = active;
        this.store = store;
    }

    public String getIdentifier() { return identifier; }

    public boolean isActive() { return active; }

    public Store getStore() { return store; }
}
