package com.obleno.interactivead.internal.detection

import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

/** Listens for the user's answer to an interactive ad (a shake, a tap-tap, a spoken keyword). */
interface Detector {
    val methodTypeData: MethodTypeData
    /**
     * Held weakly: the detector does not keep its listener alive.
     */
    var listener: WeakReference<DetectorListener>?

    interface DetectorListener {
        fun didDetect(detector: Detector, actionKey: Int)
        fun didNotDetect(detector: Detector)
        fun didFail(detector: Detector, error: Error)
        fun didStart(detector: Detector)
        fun didStop(detector: Detector)
        fun didPause(detector: Detector)
        fun didResume(detector: Detector)
        fun didFinish(detector: Detector)
        // trackingKey.rawValue names the event in the ad's notifications and trackingEvents maps.
        fun detectionTrackingEvents(detector: Detector, trackingKey: ActionEventType, offsetInMilliseconds: Map<String, String>?)
    }
}
