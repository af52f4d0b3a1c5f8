package com.obleno.interactivead

/** What an interactive ad's action asks of the ad break or the integrator. */
enum class InteractivityEvent {
    /**
     * This module's own listener method ignores every one of these events.
     */
    SHOW_COUPON,
    SKIP_AD,
    ADD_AD,
    AD_WILL_BE_SKIPPED
}
