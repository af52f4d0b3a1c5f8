package com.obleno.interactivead.detection.taptap

import android.content.Context
import com.obleno.interactivead.detection.AccelerometerAlgorithm
import com.obleno.interactivead.detection.DetectorAlgorithm
import java.lang.ref.WeakReference

/** Detects two knocks on the phone: two short spikes of the accelerometer 100 to 600 ms apart. */
class TapTapAlgorithm(context: Context?) : AccelerometerAlgorithm(context) {
    private var lastTap = 0L
    private var inSpike = false

    fun setListener(listener: WeakReference<DetectorAlgorithm.Listener>?) {
        algorithmListener = listener
    }

    override fun reset() {
        lastTap = 0L
        inSpike = false
    }

    override fun onAcceleration(acceleration: Double, timestampMillis: Long) {
        if (acceleration < THRESHOLD) {
            inSpike = false
            return
        }
        // A spike counts once, until acceleration drops back below THRESHOLD.
        if (inSpike) return
        inSpike = true
        val gap = timestampMillis - lastTap
        // A lastTap of 0 means there is no first tap yet. Taps at 1000 and 1300 ms detect; with
        // taps at 1000 and 1800 ms, 1800 becomes the new first tap.
        if (lastTap != 0L && gap in 100L..600L) {
            lastTap = 0L
            detected()
        } else {
            lastTap = timestampMillis
        }
    }

    companion object {
        const val THRESHOLD = 3.0
    }
}
