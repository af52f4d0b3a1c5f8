/*
 * Builds media event objects for an AdSession: create wraps the result of provideMediaEvents,
 * which calls the static MediaEvents.createMediaEvents; INSTANCE is a shared instance.
 */
package cylalix;

import z5.AdSession;

public final class MediaEventsFactory {
    public static final MediaEventsFactory INSTANCE = new MediaEventsFactory();

    public final MediaEvents create(AdSession adSession) {
        return new MediaEvents(provideMediaEvents(adSession));
    }

    public final cylalix.MediaEvents provideMediaEvents(AdSession adSession) {
        return cylalix.MediaEvents.createMediaEvents(adSession);
    }
}
