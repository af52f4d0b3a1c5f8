package notifier

import com.obleno.interactivead.internal.detection.Detector

/** Keeps which detectors are listening now, so that only one interactive ad at a time holds the sensors. */
internal object DetectorNotifier {
    val runningDetectors: MutableList<Detector> = mutableListOf()

    fun notifyDetectorStart(detector: Detector) {
        runningDetectors.add(detector)
    }

    fun notifyDetectorFinish(detector: Detector) {
        runningDetectors.remove(detector)
    }
}
