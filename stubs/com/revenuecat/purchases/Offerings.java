/* Stand-in for RevenueCat purchases (com.revenuecat.purchases, not served): no store behind it; it answers unpaid. */
package com.revenuecat.purchases;

import java.util.Map;

public class Offerings {
    private final Offering current;
    private final Map<String, Offering> all;

    public Offerings(Offering current, Map<String, Offering> all) {
        this.current = current;
        this.all = all;
    }

    public Offering getCurrent() { return current; }

    public Map<String, Offering> getAll() { return all; }
}
