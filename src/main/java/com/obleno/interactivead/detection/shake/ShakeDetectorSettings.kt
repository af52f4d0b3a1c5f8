package com.obleno.interactivead.detection.shake

/** When movement counts as a shake: [shakes] jolts above [threshold] m/s² within [windowMillis]. */
class ShakeDetectorSettings(
    val threshold: Double = 12.0,
    val shakes: Int = 3,
    val windowMillis: Long = 1_500L
)
