package notifier

import com.obleno.interactivead.internal.detection.Detector

/** Keeps which detectors of interactive ads are listening now. */
internal object DetectorNotifier {
    /**
     * A detector started twice is listed twice; each finish removes one entry.
     */
    val runningDetectors: MutableList<Detector> = mutableListOf()

    fun notifyDetectorStart(detector: Detector) {
        runningDetectors.add(detector)
    }

    fun notifyDetectorFinish(detector: Detector) {
        runningDetectors.remove(detector)
    }
}
