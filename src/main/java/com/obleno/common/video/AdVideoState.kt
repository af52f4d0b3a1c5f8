package com.obleno.common.video

/** How an ad video is shown; rawValue is what travels between processes. */
enum class AdVideoState(val rawValue: Int) {
    /**
     * The raw values cross processes, so each must keep its number.
     */
    NORMAL(0),
    FULLSCREEN(1),
    MINIMIZED(2),
    COLLAPSED(3),
    EXPANDED(4);

    /**
     * An unknown raw value gives null, not a default state.
     */
    companion object {
        /** The state with the given raw value, or null for an unknown one. */
        @JvmStatic
        fun toAdVideoState(rawValue: Int): AdVideoState? = values().firstOrNull { it.rawValue == rawValue }
    }
}
