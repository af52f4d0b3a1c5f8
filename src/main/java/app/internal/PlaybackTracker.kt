package app.internal

import java.io.Closeable

/**
 * A playback tracker.
 */
interface PlaybackTracker : EventTracker, Closeable {

    /**
     * Updates the percentage viewed.
     */
    fun updatePercentageViewed(percentage: Float)

    /**
     * Pauses the tracking of playback.
     */
    fun pause()

    /**
     * Resumes the tracking of playback.
     */
    fun resume()
}
