/*
 * Wraps one ExoPlayer instance behind the AdPlayer interface and turns its playback, load and
 * metadata callbacks into AdPlayer.Listener notifications. Queued creatives live in two parallel
 * structures: playlist keeps one Asset per URL, including assets whose source failed, while
 * mediaSources is the concatenated source actually prepared on the player. playlistIndexOf and
 * sourceIndexOf translate between the two using removedAssets. enqueue or load prepares the player
 * on the first source, then onPlayerStateChanged and onPositionDiscontinuity update status,
 * playingIndex and duration as playback moves on. reset clears all of this queue state so a later
 * enqueue or load prepares from scratch.
 */
package com.obleno.player

import android.net.Uri
import android.view.Surface
import com.obleno.common.AdPlayer
import com.obleno.common.CommonContext
import com.obleno.common.Utils
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.video.AdVideoState
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioListener
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.metadata.id3.ApicFrame
import com.google.android.exoplayer2.metadata.id3.CommentFrame
import com.google.android.exoplayer2.metadata.id3.GeobFrame
import com.google.android.exoplayer2.metadata.id3.Id3Frame
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import precache.PreCacheManager

/**
 * Registers itself in init for player, analytics, audio, video and metadata events, and also
 * receives pre-cache download results because enqueue passes itself to addAssetToCache.
 */
class InternalAdPlayer : AdPlayer, Player.EventListener, AnalyticsListener,
    PreCacheManager.PreCacheListener, AudioListener, MetadataOutput, VideoListener {
    override val name: String = "InternalAdPlayer"

    override val version: String = "1.1.0"

    enum class AssetState {
        INITIALIZED, LOADING, COMPLETED, FAILED, CANCELED
    }

    enum class LastLoadingCallbackSent {
        NONE, LOADING, LOADING_FINISHED
    }

    /**
     * lastLoadingCallbackSent only moves from NONE to LOADING to LOADING_FINISHED and is never
     * reset. As a result, onLoading and onLoadingFinished fire at most once each per asset,
     * however many load events ExoPlayer reports for it.
     */
    data class Asset(
        var urlString: String,
        var assetState: AssetState = AssetState.INITIALIZED,
        var lastLoadingCallbackSent: LastLoadingCallbackSent = LastLoadingCallbackSent.NONE
    )

    override val playerCapabilities: List<PlayerCapabilities> =
        listOf(PlayerCapabilities.SKIP, PlayerCapabilities.MUTE, PlayerCapabilities.FULLSCREEN)

    /**
     * When true, enqueue registers non-raw URLs with PreCacheManager and progressive sources read
     * through its cache data source. dequeue evicts the entry, and play cancels pending downloads.
     */
    override var cacheAssetsHint: Boolean = true

    /**
     * When true, enqueue builds a multi-item queue and loading callbacks carry playlist indices.
     * When false, enqueue is ignored, load replaces the queue with a single creative, and
     * onLoading and onLoadingFinished receive null.
     */
    override var enqueueEnabledHint: Boolean = true

    override val isBufferingWhilePaused: Boolean = true

    /**
     * Length of the current item in seconds. It is captured on the first READY, refreshed on each
     * track transition or seek, and cleared by reset.
     */
    override var duration: Double? = null
        private set

    private var videoState: AdVideoState? = null

    private var status = AdPlayer.Status.INITIALIZED

    /**
     * Saved on entering BUFFERING so the READY branch can restore PLAYING or PAUSED after a stall
     * in mid-playback.
     */
    private var statusBeforeBuffering = AdPlayer.Status.INITIALIZED

    /**
     * Weak references, so the player does not keep listeners alive. Cleared references stay in the
     * queue until pruneListeners runs; notifications skip them through get()?.
     */
    internal var listenerList = ConcurrentLinkedQueue<WeakReference<AdPlayer.Listener>>()

    override fun addListener(listener: AdPlayer.Listener) {
        pruneListeners()
        // A listener that is already registered, compared with equals, is not added a second time.
        if (!listenerList.any { it.get() == listener }) {
            listenerList.add(WeakReference(listener))
        }
    }

    fun pruneListeners() {
        // Removing entries while iterating is allowed here because ConcurrentLinkedQueue iterators
        // are weakly consistent and do not throw ConcurrentModificationException.
        listenerList.forEach {
            if (it.get() == null) {
                listenerList.remove(it)
            }
        }
    }
    private val player: SimpleExoPlayer

    /**
     * Prepared once on the first enqueue or load. Later additions and removals change the live
     * timeline, so its child indices line up with the window indices in ExoPlayer events.
     */
    private val mediaSources = ConcatenatingMediaSource()

    init {
        player = SimpleExoPlayer.Builder(CommonContext.context).build()
        player.addListener(this)
        player.addMetadataOutput(this)
        player.addAudioListener(this)
        player.addAnalyticsListener(this)
        player.addVideoListener(this)
    }

    /**
     * Indexed the way callers see the queue. Entries stay here after their media source is
     * dropped, so a playlist index can be larger than the matching window index.
     */
    internal val playlist = CopyOnWriteArrayList<Asset>()

    /**
     * -1 while nothing is prepared and 0 once the first source is prepared.
     * onPositionDiscontinuity advances it, and enqueue and dequeue shift it so it keeps pointing
     * at the same asset.
     */
    private var playingIndex = -1

    /**
     * Set when preparing or skipping and cleared on the next READY after buffering. While it is
     * set, the buffering that follows is not reported through onBuffering or onBufferingFinished.
     */
    private var loadingPending = false

    /**
     * Sends onLoadingFinished only if onLoading was already sent for this asset. Out-of-range
     * indices, such as the -1 that playlistIndexOf returns, are ignored.
     */
    private fun completeAsset(index: Int) {
        if (index >= 0 && index < playlist.size) {
            val asset = playlist[index]
            asset.assetState = AssetState.COMPLETED
            if (asset.lastLoadingCallbackSent == LastLoadingCallbackSent.LOADING) {
                asset.lastLoadingCallbackSent = LastLoadingCallbackSent.LOADING_FINISHED
                val internalIndex = if (enqueueEnabledHint) index else null
                listenerList.forEach {
                    it.get()?.onLoadingFinished(internalIndex)
                }
            }
        }
    }

    internal fun createMediaSource2(url: String): MediaSource {
        val uri = Uri.parse(url)
        val uriWithoutQuery = Uri.parse(url).buildUpon().clearQuery().build()
        if (url.startsWith("rawresource://", true)) {
            return ProgressiveMediaSource.Factory(RawResourceFactory).setTag(url).createMediaSource(uri)
        }
        val dataSourceFactory = DefaultHttpDataSourceFactory(Utils.getDefaultUserAgent())
        // 0 = DASH, 1 = SmoothStreaming, 2 = HLS, anything else is progressive
        return when (Util.inferContentType(uriWithoutQuery)) {
            0 -> DashMediaSource.Factory(dataSourceFactory).setTag(url).createMediaSource(uri)
            1 -> SsMediaSource.Factory(dataSourceFactory).setTag(url).createMediaSource(uri)
            2 -> HlsMediaSource.Factory(dataSourceFactory).setTag(url).createMediaSource(uri)
            else -> {
                // Only progressive media goes through the pre-cache data source; DASH,
                // SmoothStreaming and HLS sources read straight from HTTP here.
                if (cacheAssetsHint) {
                    ProgressiveMediaSource.Factory(PreCacheManager.getCacheDataSourceFactory(dataSourceFactory)).setTag(url).createMediaSource(uri)
                } else {
                    ProgressiveMediaSource.Factory(dataSourceFactory).setTag(url).createMediaSource(uri)
                }
            }
        }
    }

    /**
     * Detaches the callbacks registered in init and releases the player.
     */
    fun cleanup() {
        player.removeVideoListener(this)
        player.removeAnalyticsListener(this)
        player.removeAudioListener(this)
        player.removeMetadataOutput(this)
        player.removeListener(this)
        player.release()
    }

    override fun clearVideoSurface(surface: Surface) {
        player.clearVideoSurface(surface)
    }

    override fun dequeue(index: Int) {
        if (index in 0 until playlist.size) {
            if (cacheAssetsHint) {
                // The asset holds the original URL, which createMediaSource2 also sets as the tag,
                // so it names the cache entry.
                val urlString = playlist[index].urlString
                if (!urlString.startsWith("rawresource://", true)) {
                    PreCacheManager.removeAssetFromCache(urlString)
                }
            }
            // Computed before removeAt because it looks up the entry being removed. -1 means that
            // entry's source was already dropped, so only the playlist entry goes.
            val sourceIndex = sourceIndexOf(index)
            playlist.removeAt(index)
            if (sourceIndex >= 0) {
                mediaSources.removeMediaSource(sourceIndex)
            }
            // Keeps playingIndex on the same asset: removing index 1 while index 2 plays leaves it
            // at 1. Removing the playing entry itself also decrements it.
            if (playingIndex >= index) {
                playingIndex--
            }
        }
    }

    /**
     * Caching is requested even when enqueueEnabledHint is false, although the asset is then not
     * queued. Valid indices run from 0 to size inclusive, so index == size appends; any other
     * index is dropped silently.
     */
    override fun enqueue(creativeUrlString: String, index: Int) {
        if (cacheAssetsHint && !creativeUrlString.startsWith("rawresource://", true)) {
            PreCacheManager.addAssetToCache(creativeUrlString, this)
        }

        if (enqueueEnabledHint) {
            if (index in 0..playlist.size) {
                playlist.add(index, Asset(creativeUrlString))
                val mediaSource = createMediaSource2(creativeUrlString)
                // The playlist entry is added first, so sourceIndexOf counts the surviving entries
                // before it. For example, with playlist [A, B(dropped), C], inserting D at 3
                // places its source at index 2.
                mediaSources.addMediaSource(sourceIndexOf(index), mediaSource)
                if (playingIndex >= index) {
                    playingIndex++
                }
                // Only the first source triggers prepare; later sources join the concatenation
                // that is already prepared.
                if (mediaSources.size == 1) {
                    playingIndex = 0
                    loadingPending = true
                    player.prepare(mediaSources)
                }
            }
        }
    }

    override val currentTime: Double
        get() = player.currentPosition.toDouble() / 1000.0

    override val playerState: List<PlayerState>
        get() {
        val states = mutableListOf<PlayerState>()
        if (videoState == AdVideoState.FULLSCREEN) {
            states.add(PlayerState.FULLSCREEN)
        }
        if (volume == 0f) {
            states.add(PlayerState.MUTED)
        }
        if (CommonContext.isInForeground) {
            states.add(PlayerState.FOREGROUND)
        } else {
            states.add(PlayerState.BACKGROUND)
        }
        return states
    }

    /**
     * Counts sources that onLoadError dropped while enqueue mode was on; reset sets it back to
     * zero.
     */
    var removedMediaSourcesCount = 0

    // Playlist entries whose media source was dropped after a load error, compared by identity.
    private val removedAssets = mutableListOf<Asset>()

    /**
     * Walks the playlist, skips dropped entries and returns the playlist index of the
     * windowIndex-th survivor. For playlist [A, B(dropped), C], window 1 maps to index 2. Returns
     * -1 for a negative window or one past the end.
     */
    private fun playlistIndexOf(windowIndex: Int): Int {
        var remaining = windowIndex
        playlist.forEachIndexed { i, asset ->
            if (removedAssets.none { it === asset }) {
                if (remaining == 0) return i
                remaining--
            }
        }
        return -1
    }

    /**
     * Inverse of playlistIndexOf: counts the surviving entries before playlistIndex, or returns -1
     * when that entry was itself dropped. playlistIndex must be valid, because
     * playlist[playlistIndex] is read first.
     */
    private fun sourceIndexOf(playlistIndex: Int): Int {
        if (removedAssets.any { it === playlist[playlistIndex] }) return -1
        return playlist.take(playlistIndex).count { asset -> removedAssets.none { it === asset } }
    }

    override var volume: Float
        get() = player.volume
        set(value) {
            player.volume = value
        }

    /**
     * Has no effect when enqueueEnabledHint is true. reset stops the player and clears
     * playWhenReady, so the previous value is saved and restored, and the new creative keeps
     * playing if the old one was.
     */
    override fun load(creativeUrlString: String) {
        if (!enqueueEnabledHint) {
            val playWhenReady = player.playWhenReady
            reset()
            player.playWhenReady = playWhenReady
            playlist.add(Asset(creativeUrlString))
            val mediaSource = createMediaSource2(creativeUrlString)
            mediaSources.addMediaSource(mediaSource)
            playingIndex = 0
            loadingPending = true
            player.prepare(mediaSources)
        }
    }

    override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, audioSessionId: Int) {
        super<AnalyticsListener>.onAudioSessionIdChanged(eventTime, audioSessionId)
    }

    override fun onDownloadCompleted(assetUri: String) {}

    /**
     * A pre-cache failure marks the whole player FAILED, not just one asset. Without an error, the
     * message names the URL instead.
     */
    override fun onDownloadFailed(assetUri: String, error: Error?) {
        status = AdPlayer.Status.FAILED
        listenerList.forEach { it.get()?.onError(error?.localizedMessage ?: "Download Failed for $assetUri") }
    }

    override fun onDownloadStarted(assetUri: String) {}

    /**
     * Marks the mapped asset FAILED and notifies listeners. The window's source is removed only
     * when the failing URI equals the URL the source was created with (its tag). Failed loads of
     * other URIs, such as stream segments, leave it in place. A removed asset goes into
     * removedAssets so later windows map past it.
     */
    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        val playlistIndex = playlistIndexOf(eventTime.windowIndex)
        if (playlistIndex >= 0) {
            playlist[playlistIndex].assetState = AssetState.FAILED
            if (eventTime.windowIndex >= 0 && eventTime.windowIndex < mediaSources.size) {
                val mediaSource = mediaSources.getMediaSource(eventTime.windowIndex)
                if (mediaSource.tag == loadEventInfo.uri?.toString()) {
                    mediaSources.removeMediaSource(eventTime.windowIndex)
                    removedAssets.add(playlist[playlistIndex])
                    if (enqueueEnabledHint) {
                        removedMediaSourcesCount++
                    }
                }
            }
            val message =
                "ExoPlayer failed to load media: ${loadEventInfo.uri?.toString() ?: null} with ${error.message}"
            listenerList.forEach { it.get()?.onError(message) }
        }
    }

    override fun onLoadCanceled(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        if (eventTime.windowIndex >= 0 && eventTime.windowIndex < playlist.size) {
            playlist[eventTime.windowIndex].assetState = AssetState.CANCELED
        }
    }

    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        // Load events report ExoPlayer window indices, which shrink when onLoadError drops a
        // source; playlistIndexOf maps them back onto playlist, which keeps failed
        // entries.
        completeAsset(playlistIndexOf(eventTime.windowIndex))
    }

    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        val playlistIndex = playlistIndexOf(eventTime.windowIndex)
        if (playlistIndex >= 0) {
            // The window index is mapped onto the playlist, skipping entries whose source was
            // dropped.
            val asset = playlist[playlistIndex]
            asset.assetState = AssetState.LOADING
            if (asset.lastLoadingCallbackSent == LastLoadingCallbackSent.NONE) {
                asset.lastLoadingCallbackSent = LastLoadingCallbackSent.LOADING
                // Listeners receive the playlist index in enqueue mode and null in single-load
                // mode, the same rule completeAsset uses.
                val internalIndex = if (enqueueEnabledHint) playlistIndex else null
                listenerList.forEach {
                    it.get()?.onLoading(internalIndex)
                }
            }
        }
    }

    /**
     * Flattens entries into key/value items: ICY title and url, non-empty ID3 text values and
     * descriptions, picture descriptions and MIME types, and comment text. Other frame types add
     * nothing. Listeners are called once per batch, even when the list is empty.
     */
    override fun onMetadata(metadata: Metadata) {
        val metadatas = mutableListOf<AdPlayer.MetadataItem>()


        for (i in 0 until metadata.length()) {
            val entry = metadata[i]

            if (entry is IcyInfo) {
                entry.title?.let { metadatas.add(AdPlayer.MetadataItem("title", it)) }
                entry.url?.let { metadatas.add(AdPlayer.MetadataItem("url", it)) }
            } else if (entry is TextInformationFrame) {
                entry.value?.takeIf { it.isNotEmpty() }
                    ?.let { metadatas.add(AdPlayer.MetadataItem("value", entry.value)) }
                entry.description?.takeIf { it.isNotEmpty() }
                    ?.let { metadatas.add(AdPlayer.MetadataItem("description", entry.description.toString())) }
            } else if (entry is UrlLinkFrame) {
            } else if (entry is PrivFrame) {
            } else if (entry is GeobFrame) {
            } else if (entry is ApicFrame) {
                entry.description?.takeIf { it.isNotEmpty() }
                    ?.let { metadatas.add(AdPlayer.MetadataItem("description", entry.description.toString())) }
                entry.mimeType?.takeIf { it.isNotEmpty() }
                    ?.let { metadatas.add(AdPlayer.MetadataItem("description", entry.mimeType.toString())) }
            } else if (entry is CommentFrame) {
                entry.text?.takeIf { it.isNotEmpty() }
                    ?.let { metadatas.add(AdPlayer.MetadataItem("text", entry.text)) }
            } else if (entry is Id3Frame) {
            } else if (entry is EventMessage) {
            }

        }
        listenerList.forEach { it.get()?.onMetadata(metadatas) }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super<Player.EventListener>.onPlayerError(error)
        // Any playback error marks the player FAILED and passes the full stack trace as text to
        // listeners.
        status = AdPlayer.Status.FAILED
        val message =
            "Something went wrong with obleno ad player: ${Utils.printStackTraceInString(error)}"
        listenerList.forEach { it.get()?.onError(message) }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // idle
            1 -> {
                status = AdPlayer.Status.INITIALIZED
            }
            // buffering
            2 -> {
                // Buffering is ignored until a source has been prepared and playingIndex set.
                if (playingIndex >= 0) {
                    if (status != AdPlayer.Status.BUFFERING) {
                        statusBeforeBuffering = status
                    }
                    status = AdPlayer.Status.BUFFERING
                    if (!loadingPending) {
                        listenerList.forEach { it.get()?.onBuffering() }
                    }
                }
            }
            // ready
            3 -> {
                // Captured on the first READY only; later tracks update it in
                // onPositionDiscontinuity.
                if (duration == null) {
                    duration = player.duration.toDouble() / 1000.0
                }
                // After prepare or a skip, the first READY ends in BUFFERING_FINISHED without a
                // callback. Later stalls restore the saved PLAYING or PAUSED status and send
                // onBufferingFinished.
                if (status == AdPlayer.Status.BUFFERING) {
                    status = AdPlayer.Status.BUFFERING_FINISHED
                    if (loadingPending) {
                        loadingPending = false
                    } else {
                        if (statusBeforeBuffering == AdPlayer.Status.PLAYING || statusBeforeBuffering == AdPlayer.Status.PAUSED) {
                            status = statusBeforeBuffering
                        }
                        listenerList.forEach { it.get()?.onBufferingFinished() }
                    }
                }
                if (playWhenReady) {
                    if (status != AdPlayer.Status.PLAYING) {
                        val oldStatus = status
                        status = AdPlayer.Status.PLAYING
                        // Moving to PLAYING from PAUSED counts as a resume. From any other status
                        // it counts as a start, and completeAsset runs first so a pending
                        // onLoadingFinished reaches listeners before onPlay.
                        if (oldStatus == AdPlayer.Status.PAUSED) {
                            listenerList.forEach { it.get()?.onResume() }
                        } else {
                            completeAsset(playingIndex)
                            listenerList.forEach { it.get()?.onPlay() }
                        }
                    }
                } else {
                    if (status == AdPlayer.Status.PLAYING) {
                        status = AdPlayer.Status.PAUSED
                        listenerList.forEach { it.get()?.onPause() }
                    }
                }
            }
            // ended
            4 -> {
                // When playback ends with playWhenReady still true, it is cleared first. The state
                // callback that follows, with playWhenReady false, then sets FINISHED and sends
                // onEnded once.
                if (playWhenReady) {
                    player.playWhenReady = false
                } else {
                    if (status != AdPlayer.Status.FINISHED) {
                        status = AdPlayer.Status.FINISHED
                        listenerList.forEach { it.get()?.onEnded() }
                    }
                }
            }
        }
    }

    /**
     * An automatic transition sends onTrackChanged with the new index. A seek sends
     * onSeekToTrackEnd with the old index before incrementing, and either way playingIndex
     * advances by one and duration is refreshed. Other reasons change nothing.
     */
    override fun onPositionDiscontinuity(reason: Int) {
        var _playingIndex: Boolean
        when (reason) {
            // period transition
            0 -> {
                playingIndex += 1
                duration = player.duration.toDouble() / 1000.0
                listenerList.forEach { it.get()?.onTrackChanged(playingIndex) }
                _playingIndex = true
            }
            // seek
            1 -> {
                listenerList.forEach { it.get()?.onSeekToTrackEnd(playingIndex) }
                playingIndex += 1
                duration = player.duration.toDouble() / 1000.0
                _playingIndex = true
            }
            else -> {
                _playingIndex = false
            }
        }
        // Cancel download of "previous" asset
        if (cacheAssetsHint && _playingIndex) {
            // Returns early when the source just left falls outside mediaSources. Otherwise its
            // URL tag names the download to cancel.
            val _playingIndex = (playingIndex - 1).takeIf { it in 0 until mediaSources.size } ?: return
            val urlString = mediaSources.getMediaSource(playingIndex - 1).tag.toString()
            PreCacheManager.cancelDownload(urlString)
        }
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelRatio: Float
    ) {
        // Rotation and pixel ratio are not forwarded; listeners receive only width and height
        // together with this player.
        listenerList.forEach { it.get()?.onVideoSizeChanged(this, width, height) }
    }

    override fun onVolumeChanged(newVolume: Float) {
        super<AudioListener>.onVolumeChanged(newVolume)
        listenerList.forEach { it.get()?.onVolumeChanged(newVolume) }
    }

    override fun pause() {
        player.playWhenReady = false
    }

    override fun play() {
        // With caching on, starting or resuming playback first cancels every pending pre-cache
        // download.
        if (cacheAssetsHint) {
            PreCacheManager.cancelAllDownloads()
        }
        player.playWhenReady = true
    }

    override fun removeListener(listener: AdPlayer.Listener) {
        pruneListeners()
        // Removes only the first matching reference, which is enough because addListener never
        // stores duplicates.
        for (reference in listenerList) {
            if (reference.get() == listener) {
                listenerList.remove(reference)
                break
            }
        }
    }

    override fun reset() {
        // stop(true) also resets the player's timeline and position. The fields below return to
        // their state before the first enqueue, so the next enqueue or load prepares again.
        player.stop(true)
        player.playWhenReady = false
        status = AdPlayer.Status.INITIALIZED
        duration = null
        mediaSources.clear()
        playlist.clear()
        removedAssets.clear()
        removedMediaSourcesCount = 0
        playingIndex = -1
        loadingPending = false
    }

    override fun seekToTrackEnd() {
        try {
            // Set before seeking so the buffering after the skip is not reported. A successful
            // seek then reaches onPositionDiscontinuity, which sends onSeekToTrackEnd and advances
            // playingIndex.
            loadingPending = true
            player.seekTo(playingIndex + 1, 0L)
        } catch (e: Exception) {
            loadingPending = false
            if (status != AdPlayer.Status.FINISHED) {
                status = AdPlayer.Status.FINISHED
                listenerList.forEach { it.get()?.onSeekToTrackEnd(playingIndex) }
            }
        }
    }

    override fun setVideoState(value: AdVideoState?) {
        videoState = value
    }

    override fun setVideoSurface(surface: Surface) {
        player.setVideoSurface(surface)
    }

    override fun status(): AdPlayer.Status {
        return status
    }

    override fun toString(): String {
        return "InternalAdPlayer (name = $name, version = $version)"
    }
}
