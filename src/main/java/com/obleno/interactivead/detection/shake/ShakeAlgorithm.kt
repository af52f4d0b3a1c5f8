package com.obleno.interactivead.detection.shake

import android.content.Context
import com.obleno.interactivead.detection.AccelerometerAlgorithm
import com.obleno.interactivead.detection.DetectorAlgorithm
import java.lang.ref.WeakReference

/** Detects a shake of the phone: enough strong jolts of the accelerometer in a short time. */
class ShakeAlgorithm(private val settings: ShakeDetectorSettings, context: Context?) : AccelerometerAlgorithm(context) {
    private val jolts = ArrayDeque<Long>()
    var listener: WeakReference<DetectorAlgorithm.Listener>?
        get() = algorithmListener
        set(value) {
            algorithmListener = value
        }

    override fun reset() {
        jolts.clear()
    }

    override fun onAcceleration(acceleration: Double, timestampMillis: Long) {
        if (acceleration < settings.threshold) return
        jolts.addLast(timestampMillis)
        // Keeps only jolts within windowMillis of this one. With the defaults, jolts at 0, 700 and
        // 1400 ms detect. Every reading above the threshold counts as a jolt.
        while (timestampMillis - jolts.first() > settings.windowMillis) jolts.removeFirst()
        if (jolts.size >= settings.shakes) {
            // Cleared so the next detection needs a new set of jolts.
            jolts.clear()
            detected()
        }
    }
}
