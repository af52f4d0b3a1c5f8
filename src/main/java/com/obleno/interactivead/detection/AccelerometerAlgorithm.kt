package com.obleno.interactivead.detection

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import java.lang.ref.WeakReference
import kotlin.math.sqrt

/**
 * The accelerometer plumbing that the shake and tap-tap algorithms share: it listens while started
 * and not paused and hands each reading's acceleration beyond gravity (m/s²) to [onAcceleration].
 */
abstract class AccelerometerAlgorithm(context: Context?) : DetectorAlgorithm, SensorEventListener {
    protected var algorithmListener: WeakReference<DetectorAlgorithm.Listener>? = null
    /**
     * Null without a context or sensor service; register then reports "No accelerometer".
     */
    private val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var listening = false

    protected abstract fun onAcceleration(acceleration: Double, timestampMillis: Long)

    protected abstract fun reset()

    protected fun detected() {
        algorithmListener?.get()?.onDetected(this, null)
    }

    private fun register(): Boolean {
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (sensor == null) {
            algorithmListener?.get()?.onError(this, "No accelerometer")
            return false
        }
        // registerListener can return false; then onStart is not sent, and unregister later skips
        // this listener.
        listening = sensorManager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
        return listening
    }

    private fun unregister() {
        if (listening) sensorManager?.unregisterListener(this)
        listening = false
    }

    override fun start() {
        // State is cleared first, so readings from before a pause or stop never combine with new
        // ones.
        reset()
        if (register()) algorithmListener?.get()?.onStart(this)
    }

    override fun stop() {
        unregister()
        algorithmListener?.get()?.onStop(this)
    }

    override fun pause() {
        unregister()
        algorithmListener?.get()?.onPause(this)
    }

    override fun resume() {
        reset()
        if (register()) algorithmListener?.get()?.onResume(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0].toDouble()
        val y = event.values[1].toDouble()
        val z = event.values[2].toDouble()
        // Magnitude minus gravity: a phone at rest reads about 0, and (0, 0, 21.81) gives about
        // 12.0, the default shake threshold. The time is uptime, not the event's timestamp.
        onAcceleration(sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH, SystemClock.uptimeMillis())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
