/*
 * Lists the ad tracking events, each with a lowercase name.
 */
package com.obleno.obfuscated.events

import java.util.Locale

enum class TrackingEvent {
    REQUEST,
    CODE_SERVE,
    REQUEST_ERROR,
    EMPTY,
    CREATIVE_VIEW,
    AD_BREAK_START,
    IMPRESSION,
    SKIP,
    PAUSE,
    RESUME,
    RESET,
    CLICK,
    PLAYBACK_ERROR,
    COMPANION_ERROR,
    MUTE,
    UNMUTE,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    DISCARD;

    /**
     * Locale.ROOT makes the result independent of locale, so FIRST_QUARTILE becomes
     * "first_quartile".
     */
    val eventName: String
        get() = name.lowercase(Locale.ROOT)
}
