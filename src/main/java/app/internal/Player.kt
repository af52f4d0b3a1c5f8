package app.internal

/**
 * A generic player interface.
 */
internal interface Player : EventTracker {

    /**
     * Pause the player.
     */
    fun pause()

    /**
     * Start the player or seek to the given position.
     */
    fun play(position: Long?)

    /**
     * Set the duration of the video being played.
     */
    fun setDuration(duration: Long)

    /**
     * Stop the player and reset.
     */
    fun stop()

    companion object {
        // Zero marks an unknown duration; VideoPlaybackTracker reports no percentage while its
        // duration is zero.
        const val UNKNOWN_DURATION = 0L
    }
}
