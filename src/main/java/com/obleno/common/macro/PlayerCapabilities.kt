package com.obleno.common.macro

/** What the ad player can do, as reported in the VAST [PLAYERCAPABILITIES] macro. */
enum class PlayerCapabilities(val rawValue: String) {
    /**
     * rawValue is the text placed in the macro.
     */
    SKIP("skip"),
    MUTE("mute"),
    FULLSCREEN("fullscreen")
}
