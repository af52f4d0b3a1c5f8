package com.obleno.common.macro

/** The ad player's state, as reported in the VAST [PLAYERSTATE] macro. */
enum class PlayerState(val rawValue: String) {
    /**
     * rawValue is the text placed in the macro.
     */
    MUTED("muted"),
    FULLSCREEN("fullscreen"),
    FOREGROUND("foreground"),
    BACKGROUND("background")
}
