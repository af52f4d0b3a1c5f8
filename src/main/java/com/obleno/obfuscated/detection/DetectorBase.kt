/*
 * Turns ad player state events into start, pause, resume and stop calls on a subclass detector,
 * but only once two gates are open: the counted play time has reached an initial inactivity time,
 * and the lookup of connected wearables has finished. adBaseManagerStateChanged sets the wanted
 * flags and drives the inner StartTimeLogic, which adds up play time in seconds across open and
 * closed windows. updateState then compares the wanted flags with the applied ones and calls each
 * hook once per change. After playback ends the detector may stay active for an extendable time
 * before finish shuts out all further events.
 */
package com.obleno.obfuscated.detection

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.utils.common.PermissionUtils
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.ad.core.wear.communication.WatchMessageSender
import com.obleno.interactivead.internal.detection.Detector
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import notifier.DetectorNotifier
import wearable.Wearable
import java.lang.ref.WeakReference

/**
 * Subclasses supply methodTypeData, defaultExtendableTime and the four hooks; within this class
 * the hooks are called only from updateState.
 */
abstract class DetectorBase : Detector {
    override var listener: WeakReference<Detector.DetectorListener>? = null
    internal var detectDuration: Double? = null
    /**
     * Seconds, like detectDuration; when null, initLogic falls back to
     * defaultInitialInactivityTime.
     */
    internal open var initialInactivityTime: Double? = null
    internal var defaultInitialInactivityTime: Double = 0.0
    /**
     * Once true, adBaseManagerStateChanged ignores every event; nothing in this class sets it back
     * to false.
     */
    private var finished = false
    private var started = false
    /**
     * detectorStarted and paused record which hooks have already run, while started and
     * pauseRequested record what is wanted; updateState compares each pair.
     */
    private var detectorStarted = false
    private var pauseRequested = false
    private var paused = false
    private var playing = false
    private var extended = false
    internal var watchMessageSender: WatchMessageSender? = null
    internal var connectedWearables: List<Wearable>? = null
    /**
     * Until this is true, updateState does nothing, so pending changes wait for a later call.
     */
    internal var hasObtainedConnectedWearables = false

    internal val startTimeLogic = StartTimeLogic()

    abstract override val methodTypeData: MethodTypeData

    internal abstract var defaultExtendableTime: Double

    internal fun adBaseManagerStateChanged(newState: AdEvent.Type.State) {
        if (finished) {
            return
        }
        // Resets the wanted flags before clearing the timing, so a running detector can be stopped
        // by this updateState while the gates are still open.
        if (newState == AdEvent.Type.State.Initialized) {
            this.started = false
            this.pauseRequested = false
            this.playing = false
            this.extended = false
            updateState()
            this.startTimeLogic.cleanLogic()
            return
        }
        when (newState) {
            // While playing, closes the timing window so preparing or buffering time does not
            // count toward the inactivity time.
            AdEvent.Type.State.PreparingForPlay, AdEvent.Type.State.WillStartBuffering -> {
                if (this.playing) {
                    startTimeLogic.addSpentTime()
                    updateState()
                    return
                }
                return
            }
            // Reopens the timing window that the buffering branch closed.
            AdEvent.Type.State.ReadyForPlay, AdEvent.Type.State.DidFinishBuffering -> {
                if (this.playing) {
                    startTimeLogic.markStartTimestamp()
                    updateState()
                    return
                }
                return
            }
            AdEvent.Type.State.DidStartPlaying -> {
                this.started = true
                this.playing = true
                // initLogic only resets the start time when not yet ready, so a replay keeps an
                // earlier readiness.
                startTimeLogic.initLogic(detectDuration)
                startTimeLogic.markStartTimestamp()
                updateState()
            }
            AdEvent.Type.State.DidPausePlaying -> {
                if (this.playing) {
                    // A pause is only queued when the detector is running, so a pause before start
                    // leaves nothing pending.
                    if (this.detectorStarted) {
                        this.pauseRequested = true
                    }
                    startTimeLogic.addSpentTime()
                    updateState()
                    return
                }
                return
            }
            AdEvent.Type.State.DidResumePlaying -> {
                if (this.playing) {
                    if (this.detectorStarted) {
                        this.pauseRequested = false
                    }
                    startTimeLogic.markStartTimestamp()
                    updateState()
                    return
                }
                return
            }
            // started stays true here, so the detector keeps running through the extension, while
            // playing false stops any further pause or resume handling.
            AdEvent.Type.State.DidFinishPlaying -> {
                startTimeLogic.addSpentTime()
                this.playing = false
                updateState()

                // A negative extendable time keeps the detector running indefinitely
                val extendableTimeInMillis = when (val params = methodTypeData.params) {
                    is DetectorParams -> params.extendableTimeInMillis
                    else -> defaultExtendableTime * 1_000.0
                }.toLong().run {
                    // Example: a default of 2.5 s gives 2500 ms; any negative value becomes
                    // Long.MAX_VALUE, so no delayed finish is posted.
                    if (this < 0) {
                        Long.MAX_VALUE
                    } else {
                        this
                    }
                }

                // Makes a later Completed event skip its immediate finish, leaving the delayed
                // finish, or none, to end the detector.
                extended = true
                if (extendableTimeInMillis != Long.MAX_VALUE) {
                    // Calls finish on the main thread after the delay.
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        override fun run() {
                            this@DetectorBase.finish()
                        }
                    }, extendableTimeInMillis)
                }
                return
            }
            AdEvent.Type.State.Completed -> {
                // Completed without a prior DidFinishPlaying ends the detector at once.
                if (!this.extended) {
                    this.playing = false
                    finish()
                    return
                }
                return
            }
            AdEvent.Type.State.Unknown, AdEvent.Type.State.NotUsed, AdEvent.Type.State.DidSkip -> {
                return
            }
            AdEvent.Type.State.AdUpdated -> {
                return
            }
            else -> {
                return
            }
        }
    }

    /**
     * Sets finished first so later events are ignored, then clears started through
     * resetStartState, which can call stop, and removes the ticker.
     */
    internal fun finish() {
        this.extended = true
        this.finished = true
        resetStartState()
        this.startTimeLogic.cleanLogic()
    }

    /** A detection came to its end (an answer, none, or an error): the detector stops listening. */
    fun finishDetection() {
        resetStartState()
    }

    /**
     * Leaves playing and the timing alone, so detection restarts only after another
     * DidStartPlaying sets started again.
     */
    fun resetStartState() {
        this.pauseRequested = false
        this.started = false
        updateState()
    }

    fun updateState() {
        // If either gate is closed, no flag changes, so the ticker or the wearables coroutine can
        // apply the pending change later.
        if (startTimeLogic.readyToStart && hasObtainedConnectedWearables) {
            if (this.started && !this.detectorStarted) {
                this.detectorStarted = true
                DetectorNotifier.notifyDetectorStart(this)
                start()
            }
            // Pause and resume are applied only while the ad plays and the detector runs.
            if (this.playing && this.detectorStarted) {
                if (this.pauseRequested && !this.paused) {
                    this.paused = true
                    pause()
                } else if (!this.pauseRequested && this.paused) {
                    this.paused = false
                    resume()
                }
            }
            // Example: Completed calls finish, started becomes false, and the running detector is
            // notified and stopped here.
            if (!this.started && this.detectorStarted) {
                this.detectorStarted = false
                DetectorNotifier.notifyDetectorFinish(this)
                stop()
            }
        }
    }

    abstract fun start()

    abstract fun stop()

    abstract fun pause()

    abstract fun resume()

    init {
        val applicationContext: Context? = AdSDK.applicationContext
        if (applicationContext != null) {
            this.watchMessageSender = WatchMessageSender(applicationContext)
            // Runs off the main thread; when the lookup returns, the gate opens and updateState
            // may start a detector whose play time has already passed the threshold. Without an
            // application context this gate never opens in this class.
            GlobalScope.launch {
                this@DetectorBase.connectedWearables = this@DetectorBase.watchMessageSender?.getConnectedWearables()
                this@DetectorBase.hasObtainedConnectedWearables = true
                updateState()
            }
        }
    }

    /**
     * Does nothing if the listener was never set or has been collected.
     */
    internal fun cleanUp() {
        this.listener?.get()?.didFinish(this)
    }

    /**
     * Times are seconds from SystemClock.uptimeMillis; passedTime sums closed windows, and
     * beginTimestamp marks the open window or is null.
     */
    inner class StartTimeLogic {
        internal var beginTimestamp: Double? = null
        internal var passedTime: Double = 0.0
        internal var readyToStart: Boolean = false
            private set
        internal var startTime: Double = 0.0
        internal var endDuration: Double? = null
        private val handler = Handler(Looper.getMainLooper())
        private var timerRunning: Boolean = false
        /**
         * While not ready, it closes and reopens the open window on each tick, so readiness is
         * noticed during play without waiting for a player event. It then stops detection once
         * elapsedTime exceeds endDuration and clears endDuration so this happens only once. It
         * reposts itself until cleanLogic removes it.
         */
        private var ticker = object : Runnable {
            override fun run() {
                if (!readyToStart) {
                    beginTimestamp?.let {
                        addSpentTime()
                        markStartTimestamp()
                        updateState()
                    }
                }
                endDuration?.let {
                    if (elapsedTime > it) {
                        resetStartState()
                        endDuration = null
                    }
                }
                handler.postDelayed(this, 1.0.toMillisecondsTimestamp())
            }
        }

        /**
         * readyToStart and endDuration are not reset here.
         */
        fun cleanLogic() {
            passedTime = 0.0
            startTime = 0.0
            beginTimestamp = null
            if (this.timerRunning) {
                handler.removeCallbacks(ticker)
                this.timerRunning = false
            }
        }

        fun initLogic(detectDuration: Double?) {
            if (!readyToStart) {
                startTime = initialInactivityTime ?: defaultInitialInactivityTime
                beginTimestamp = null
                endDuration = detectDuration
                // Example: an inactivity time of 3.0 waits for 3 s of play; zero or less makes the
                // detector ready at once.
                if (startTime <= 0.0) {
                    readyToStart = true
                }
            }

            if (!this.timerRunning) {
                // timerRunning keeps repeated DidStartPlaying events from posting the ticker
                // twice.
                handler.postDelayed(ticker, 1_000)
                this.timerRunning = true
            }
        }

        fun addSpentTime() {
            // Without an open window this does nothing.
            beginTimestamp?.let { beginTimestamp ->
                val currentTime = SystemClock.uptimeMillis() / 1_000.0 - beginTimestamp
                val previousTime = passedTime
                val finalSpent = previousTime + currentTime
                passedTime = finalSpent
                this.beginTimestamp = null

                // Ready once the accumulated play time crosses the initial inactivity time
                if (previousTime < startTime && finalSpent >= startTime) {
                    this.readyToStart = true
                }
            }
        }

        /**
         * Counts the open window without closing it.
         */
        val elapsedTime: Double get() {
            val currentDuration = beginTimestamp?.let { beginTimestamp ->
                SystemClock.uptimeMillis() / 1_000.0 - beginTimestamp
            } ?: 0.0

            return currentDuration + passedTime
        }

        fun markStartTimestamp() {
            beginTimestamp = SystemClock.uptimeMillis() / 1_000.0
        }
    }

    companion object {
        internal const val WATCH_TRACKING_DECORATOR_PARAM_KEY = "aw_0_awz.wsdk"
        internal const val WATCH_TRACKING_DECORATOR_PARAM_VALUE = "1"

        /**
         * Does nothing without an application context or the VIBRATE permission; vibrates once for
         * 500 ms.
         */
        fun vibrateOnce() {
            val applicationContext = AdSDK.applicationContext
            applicationContext?.let {
                if (PermissionUtils.checkSelfPermission(applicationContext, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                    val vibrator = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    // API 26 and later take a VibrationEffect with audio attributes; older
                    // versions fall through to vibrate(long).
                    if (Build.VERSION.SDK_INT >= 26) {
                        val createOneShot = VibrationEffect.createOneShot(500, -1)
                        vibrator?.vibrate(createOneShot, AudioAttributes.Builder().setContentType(4).setUsage(4).build())
                        return
                    }

                    vibrator?.vibrate(500)
                }
            }
        }
    }
}
