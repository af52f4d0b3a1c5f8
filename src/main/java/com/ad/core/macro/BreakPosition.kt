package com.ad.core.macro

/** VAST's [BREAKPOSITION] values. */
enum class BreakPosition(val rawValue: Int) {
    /**
     * rawValue is the number VAST gives each position; don't renumber.
     */
    NONE(0),
    PREROLL(1),
    MIDROLL(2),
    POSTROLL(3),
    STANDALONE(4)
}
