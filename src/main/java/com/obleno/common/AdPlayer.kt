package com.obleno.common

import android.view.Surface
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.video.AdVideoState

/**
 * The player that the ad SDK plays its ads through: the SDK's own player or one that the app
 * hands in. It plays a queue of creatives and tells its listeners what happens.
 */
interface AdPlayer {

    /**
     * The states that status() returns over a player's life.
     */
    enum class Status {
        INITIALIZED, BUFFERING, BUFFERING_FINISHED, PLAYING, PAUSED, FINISHED, FAILED
    }

    /** One metadata entry that the playing stream carries. */
    data class MetadataItem(val key: String, val value: String)

    /**
     * Every callback has an empty default, so a listener overrides only the events it needs.
     */
    interface Listener {
        fun onPlay() {}
        fun onPause() {}
        fun onResume() {}
        fun onBuffering() {}
        fun onBufferingFinished() {}
        fun onEnded() {}
        /**
         * The index is nullable, so listeners handle a load with no queue position.
         */
        fun onLoading(index: Int?) {}
        fun onLoadingFinished(index: Int?) {}
        fun onError(error: String) {}
        fun onVolumeChanged(volume: Float) {}
        fun onTrackChanged(index: Int) {}
        fun onSeekToTrackEnd(index: Int) {}
        fun onMetadata(metadataList: List<MetadataItem>) {}
        fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int) {}
    }

    val name: String
    val version: String
    val playerCapabilities: List<PlayerCapabilities>
    val playerState: List<PlayerState>
    var cacheAssetsHint: Boolean
    var enqueueEnabledHint: Boolean
    val isBufferingWhilePaused: Boolean
    /**
     * Nullable, unlike currentTime, so callers handle a missing duration.
     */
    val duration: Double?
    val currentTime: Double
    var volume: Float

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
    fun status(): Status
    fun load(creativeUrlString: String)
    /**
     * The index places the creative in the queue; dequeue takes the same index.
     */
    fun enqueue(creativeUrlString: String, index: Int)
    fun dequeue(index: Int)
    fun play()
    fun pause()
    fun reset()
    fun seekToTrackEnd()
    /**
     * Accepts null as well as a state.
     */
    fun setVideoState(value: AdVideoState?)
    /**
     * Paired with clearVideoSurface, which takes the same surface back.
     */
    fun setVideoSurface(surface: Surface)
    fun clearVideoSurface(surface: Surface)
}
