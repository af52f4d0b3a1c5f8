/*
 * Builds ad event objects for an AdSession: create wraps the result of provideAdEvents, which
 * calls the static AdEvents.createAdEvents.
 */
package cylalix;

import z5.AdSession;

public final class AdEventsFactory {
    public static final AdEventsFactory INSTANCE = new AdEventsFactory();

    public final AdEvents create(AdSession adSession) {
        return new AdEvents(provideAdEvents(adSession));
    }

    public final cylalix.AdEvents provideAdEvents(AdSession adSession) {
        return cylalix.AdEvents.createAdEvents(adSession);
    }
}
