package adplayback

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.obleno.common.AdPlayer

/**
 * Watches the playback of the current ad on the main thread: every 250 ms while monitoring it
 * tells its listener the ad's play head (the time played continuously since the ad started, less
 * buffering) so that quartiles are reported, and asks it to check the volume.
 */
class PlaybackMonitor(private val adPlayer: AdPlayer?) {

    interface Listener {
        fun checkCurrentAdQuartiles(playHead: Double)

        fun checkVolume() {}
    }

    /** The name AdManagerImpl gives the listener. */
    interface PlaybackMonitorListener : Listener

    /**
     * A plain setter would have the same JVM signature as setContinousPlayListener below, so it
     * gets another name.
     */
    @set:JvmName("assignContinousPlayListener")
    var continousPlayListener: Listener? = null

    fun setContinousPlayListener(listener: Listener?) {
        continousPlayListener = listener
    }

    private val handler = Handler(Looper.getMainLooper())
    private var monitoring = false
    private var recording = false
    private var buffering = false
    private var playedSeconds = 0.0
    private var lastTick = 0L

    private val tick = object : Runnable {
        override fun run() {
            checkNow()
            // The tick reposts itself only while monitoring; stopMonitoring also removes a tick
            // already posted.
            if (monitoring) handler.postDelayed(this, INTERVAL_MS)
        }
    }

    /** The seconds played continuously since recording started. */
    val continuousPlayTime: Double
        get() {
            update()
            return playedSeconds
        }

    private fun update() {
        val now = SystemClock.uptimeMillis()
        // Time counts only while recording and not buffering; a 250 ms gap adds 0.25 s. lastTick
        // always moves on, so paused spans are never counted later.
        if (recording && !buffering) playedSeconds += (now - lastTick) / 1000.0
        lastTick = now
    }

    fun startMonitoring() {
        // A repeated start posts no second tick.
        if (monitoring) return
        monitoring = true
        handler.postDelayed(tick, INTERVAL_MS)
    }

    fun stopMonitoring() {
        monitoring = false
        recording = false
        handler.removeCallbacks(tick)
    }

    /** Starts counting play time, from [initialSeconds] (the part of the ad already played). */
    @JvmOverloads
    fun startRecordingContinuousPlay(initialSeconds: Double = 0.0) {
        // Time elapsed so far is added under the old state before the state changes.
        update()
        playedSeconds = initialSeconds
        buffering = false
        recording = true
    }

    fun stopRecordingContinuousPlay() {
        update()
        recording = false
    }

    fun resetContinuousPlay() {
        update()
        playedSeconds = 0.0
        recording = false
        buffering = false
    }

    fun startBuffering() {
        update()
        buffering = true
    }

    fun stopBuffering() {
        update()
        buffering = false
    }

    /** Reports the current play head and volume at once. */
    fun checkNow() {
        val listener = continousPlayListener ?: return
        // After recording stops, the play head is still reported while playedSeconds is above 0,
        // until a reset.
        if (recording || playedSeconds > 0.0) listener.checkCurrentAdQuartiles(continuousPlayTime)
        // The volume is checked only when there is a player.
        if (adPlayer != null) listener.checkVolume()
    }

    companion object {
        const val INTERVAL_MS = 250L
    }
}
