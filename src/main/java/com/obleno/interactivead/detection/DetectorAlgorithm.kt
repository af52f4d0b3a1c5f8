package com.obleno.interactivead.detection

/** The on-device part of a detector: it reads a sensor and reports what it finds to its listener. */
interface DetectorAlgorithm {
    fun start()
    fun stop()
    fun pause()
    fun resume()

    interface Listener {
        fun onStart(detectorAlgorithm: DetectorAlgorithm)
        fun onStop(detectorAlgorithm: DetectorAlgorithm)
        fun onPause(detectorAlgorithm: DetectorAlgorithm)
        fun onResume(detectorAlgorithm: DetectorAlgorithm)
        // The accelerometer algorithms always pass null tags.
        fun onDetected(detectorAlgorithm: DetectorAlgorithm, tags: List<String>?)
        // The accelerometer algorithms pass a String message here.
        fun onError(detectorAlgorithm: DetectorAlgorithm, e: Any)
        fun onCleanup(detectorAlgorithm: DetectorAlgorithm)
    }
}
