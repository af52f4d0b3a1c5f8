/*
 * Plays a radio stream through an AdPlayer and tracks the ad breaks announced while it plays. play
 * and playUri start the stream, adBreakDetected opens or extends a break held in adBreakManager
 * and arms a main-thread timer that later calls adBreakFinished, and getAdFromUrl fills the break
 * with fetched ads or one placeholder ad. The playerListener, registered in init, pauses and
 * re-arms that timer around pauses and buffering, joins metadata split across messages and
 * forwards events to weakly held Listeners. The timer fields and isPlayingExtendedAd are shared by
 * all these paths, and subclasses handle metadata through onMetadataFromPlayer.
 */
package com.ad.core.streaming

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Patterns

import analytics.AnalyticsUtils

import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.AdRequest
import com.ad.core.adFetcher.AdRequestConnection
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.CompanionAds
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.InLine
import com.ad.core.adFetcher.model.Linear
import com.ad.core.macro.MacroContext
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleManager
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.obfuscated.streaming.AdBreakManager
import com.obleno.player.InternalAdPlayer

import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Top level streaming class to control the listening of an internet radio station with advertising support.
 *
 * @param settings The configuration object for this AdStreamManager.
 *
 */
abstract class AdStreamManager internal constructor(
    val settings: AdManagerStreamingSettings?
) {

    /**
     * Callbacks for stream, ad break and metadata events; every call below goes through
     * listenerList, so a listener only hears events while something else holds a strong reference
     * to it.
     */
    interface Listener {
        // Stream Metadata callbacks
        fun onMetadataChanged(adStreamManager: AdStreamManager, metadataItem: AdPlayer.MetadataItem)
        /**
         * Receives the player's error string wrapped in a new Error object, delivered on the main
         * thread.
         */
        fun onError(adStreamManager: AdStreamManager, error: Error)

        // Stream Playback callbacks
        fun willStartPlayingUrl(adStreamManager: AdStreamManager, url: Uri)
        /**
         * Fired from the player's end event, only while the stream rather than an extended ad is
         * playing, and only once latestUri has been set.
         */
        fun didFinishPlayingUrl(adStreamManager: AdStreamManager, url: Uri)
        fun didPausePlayingUrl(adStreamManager: AdStreamManager, url: Uri)
        fun didResumePlayingUrl(adStreamManager: AdStreamManager, url: Uri)

        // Ad Break callbacks
        fun adBreakStarted(adStreamManager: AdStreamManager, adBaseManager: AdBaseManager)
        /**
         * Receives the same manager that adBreakStarted delivered, just before this class drops
         * its reference to it.
         */
        fun adBreakEnded(adStreamManager: AdStreamManager, adBaseManager: AdBaseManager)

        fun onDvrMetadataReceived(adStreamManager: AdStreamManager, dvrBufferInfo: DvrBufferInfo)
    }

    /**
     * Uses the player from settings when one is given, otherwise an InternalAdPlayer; init then
     * registers playerListener on whichever instance is chosen.
     */
    var player: AdPlayer = settings?.adPlayerInstance ?: InternalAdPlayer()
    /**
     * Non-null only while an ad break is running: adBreakDetected creates it and adBreakFinished
     * clears it, so every ?. call on it does nothing between breaks.
     */
    internal var adBreakManager: AdBreakManager? = null
    /**
     * Listeners are held weakly, so entries can turn into cleared references;
     * removeClearedListeners prunes them and dispatch loops skip them with it.get()?.
     */
    var listenerList: MutableList<WeakReference<Listener>> = mutableListOf()

    /**
     * The stream URI last passed to playUri; the pause, resume and end callbacks are skipped while
     * it is still null.
     */
    var latestUri: Uri? = null

    val currentAdBaseManager: AdBaseManager?
        get() = adBreakManager

    /**
     * Runs before each add and remove so that cleared references neither count as matches nor pile
     * up in the list.
     */
    fun removeClearedListeners() {
        listenerList.removeIf { it.get() == null }
    }

    fun addListener(listener: Listener) {
        removeClearedListeners()
        // Matching uses equals on the referenced listener, so adding the same object twice keeps a
        // single entry.
        if (listenerList.any { it.get() == listener }) {
            // Already contained, do not add duplicate
            return
        }
        listenerList.add(WeakReference(listener))
    }

    fun removeListener(listener: Listener) {
        removeClearedListeners()
        // Removes only the first matching entry, which is enough because addListener never stores
        // duplicates.
        listenerList.firstOrNull { it.get() == listener }?.let {
            listenerList.remove(it)
        }
    }

    /**
     * Forwards companion HTML to the running break; between breaks the call does nothing.
     */
    fun companionDetected(adId: String, htmlData: String) {
        adBreakManager?.addCompanion(adId, htmlData)
    }

    /**
     * Bound to the main looper, so adBreakFinishRunnable always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Milliseconds still left in the current break; -1 means no break timing is known. The pause
     * and buffering callbacks subtract from it while the timer is stopped.
     */
    private var remainingAdBreakMillis = -1L
    private val adBreakFinishRunnable = object : Runnable {
        override fun run() {
            adBreakFinished()
        }
    }

    /**
     * Uptime at which the break timer was last armed; the pause and buffering callbacks subtract
     * the time since then from remainingAdBreakMillis.
     */
    private var pauseTimestamp = 0L
    /**
     * True while playMediaFile is playing an ad file instead of the stream; it switches the end
     * callback to finish the break and makes the timer and metadata callbacks ignore events.
     */
    var isPlayingExtendedAd = false

    public fun pause() {
        player.pause()
    }

    public fun resume() {
        player.play()
    }


    open fun play(url: String) {
        try {
            if (!Patterns.WEB_URL.matcher(url).matches()
                && !url.startsWith("rawresource://")
            ) {
                return
            }
            val uri = Uri.parse(url)
            playUri(uri, false)
        } catch (e: Exception) {
            logPlayError(e.message ?: "unknown")
        }
    }

    fun playUri(uri: Uri, isReconnecting: Boolean) {
        try {
            // Clears the extended-ad flag first, so stream events from this point on drive the
            // break timer and listener callbacks again.
            isPlayingExtendedAd = false
            player.enqueue(uri.toString(), 0)
            player.load(uri.toString())
            // Reconnects reuse the same stream, so listeners are not told a second time that
            // playback is starting.
            if (!isReconnecting) {
                listenerList.forEach {
                    it.get()?.willStartPlayingUrl(this, uri)
                }
            }
            // Set after the willStartPlayingUrl callbacks, so during them latestUri still holds
            // the previous URI.
            latestUri = uri
            player.play()
        } catch (_: Exception) {
        }
    }

    /**
     * Replaces the stream with a single ad file. It cancels the break timer and clears its
     * bookkeeping first because the ad's own playback, not the timer, ends the break once onEnded
     * sees isPlayingExtendedAd. Returns false when the ad has no media URL, the URL fails the same
     * check play uses, or loading throws; the player has already been reset in every one of those
     * cases.
     */
    internal fun playMediaFile(ad: AdDataForModules): Boolean {
        handler.removeCallbacks(adBreakFinishRunnable)
        pauseTimestamp = 0L
        remainingAdBreakMillis = -1L
        player.reset()
        val url = ad.mediaUrlString ?: return false
        try {
            if (Patterns.WEB_URL.matcher(url).matches() || url.startsWith("rawresource://")) {
                isPlayingExtendedAd = true
                player.enqueue(url, 0)
                player.load(url)
                player.play()
                // The last argument true is passed only from this path; fetched and placeholder
                // ads pass false.
                adBreakManager?.insertAd(ad, null, null, true)
                return true
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    open fun stop() {
        // Re-armed so the next onPlay calls onFirstChunkPlay again.
        firstChunkPending = true
        // While an extended ad is playing the break is left open here; only that ad's onEnded
        // closes it.
        if (!isPlayingExtendedAd) {
            adBreakFinished()
        }
        player.reset()
    }

    /**
     * detectionTimestamp must come from SystemClock.uptimeMillis, because it is subtracted from
     * that clock.
     */
    fun adBreakDetected(url: String?, adId: String?, duration: Double, detectionTimestamp: Long) {
        // Substract elapsed time since event reception time from actual duration
        val elapsedTimeSinceDetection = SystemClock.uptimeMillis() - detectionTimestamp
        // Example: if the converted duration is 30000 and the event arrived 1200 ms ago, the timer
        // is set for 28800 ms. A negative result makes the runnable fire at once.
        remainingAdBreakMillis = duration.toMillisecondsTimestamp() - elapsedTimeSinceDetection
        // Only the first detection in a break creates the manager, notifies listeners, logs the
        // start event and activates the manager; later detections only reset the timer and add
        // ads.
        if (adBreakManager == null) {
            val newAdBreakManager = AdBreakManager().also {
                adBreakManager = it
                it.videoViewId = settings?.videoViewId
            }

            listenerList.forEach {
                it.get()?.adBreakStarted(this, newAdBreakManager)
            }
            val eventParams = mutableMapOf<String, Any?>()
            eventParams.putAll(
                AnalyticsUtils.defaultAnalyticsParams(
                    adBreakManager,
                    adBreakManager?.adsList?.getOrNull(adBreakManager?.currentAdIndex ?: -1),
                    null
                )
            )
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    "ad-stream-manager-ad-break-started",
                    "ADREN",
                    AnalyticsCollector.Level.INFO,
                    eventParams,
                    adBreakManager?.analyticsLifecycle?.customData?.params?.toMutableMap()
                )
            )
            ModuleManager.adBaseManagerCreatedWith(newAdBreakManager)
            // Activated last, after listeners and ModuleManager have seen the new manager.
            adBreakManager?.activate(player)
        }
        // Each detection re-arms the timer from now with the newly computed remaining time,
        // replacing any earlier deadline rather than adding to it.
        if (adBreakManager != null) {
            pauseTimestamp = SystemClock.uptimeMillis()
            // Reset timer
            handler.removeCallbacks(adBreakFinishRunnable)
            handler.postDelayed(adBreakFinishRunnable, remainingAdBreakMillis)
        }

        // Runs even for a repeated detection, so every detection adds ads to the same break.
        getAdFromUrl(url, adId, duration, detectionTimestamp)
    }

    fun adBreakFinished() {
        // Does nothing when no break is running, so the timer, stop and onEnded can all call it
        // without checking.
        adBreakManager?.let { baseManager ->
            handler.removeCallbacks(adBreakFinishRunnable)
            baseManager.deactivate()
            listenerList.forEach {
                it.get()?.adBreakEnded(this, baseManager)
            }
            // The analytics parameters are read before the field is cleared; getOrNull on index -1
            // yields no ad when the manager has no current index.
            val eventParams = mutableMapOf<String, Any?>()
            eventParams.putAll(
                AnalyticsUtils.defaultAnalyticsParams(
                    adBreakManager,
                    adBreakManager?.adsList?.getOrNull(adBreakManager?.currentAdIndex ?: -1),
                    null
                )
            )
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    "ad-stream-manager-ad-break-ended",
                    "ADREN",
                    AnalyticsCollector.Level.INFO,
                    eventParams,
                    adBreakManager?.analyticsLifecycle?.customData?.params?.toMutableMap()
                )
            )
            // Cleared last, so listeners and the analytics call above still see the ending break.
            adBreakManager = null
        }
    }

    @Suppress("LongMethod")
    internal fun getAdFromUrl(
        url: String?,
        id: String?,
        duration: Double,
        insertionTimestamp: Long
    ) {
        // Placeholder ad with one empty linear creative and empty companions, inserted only when
        // there is no URL or the fetch setup throws.
        val preAd = AdDataImpl(
            inlineAd = Ad(
                inLine = InLine(
                    creatives = mutableListOf(
                        Creative(
                            linear = Linear(),
                            companionAds = CompanionAds()
                        )
                    )
                )
            ),
            wrapperAds = emptyList()
        )
        if (url != null) {
            try {
                // The fetch is asynchronous: when the callback runs it reads adBreakManager again,
                // so if the break has ended by then the macro context, lifecycle and fetched ads
                // are all dropped.
                AdvertisementSettings.getAdvertisingSettings { adId, limitAdTracking ->
                    val macroContext = MacroContext(
                        cachebusting = UUID.randomUUID().toString(),
                        advertisingIdentifier = adId,
                        shouldLimitTracking = limitAdTracking
                    )
                    adBreakManager?.macroContext = macroContext
                    val request = AdRequest.Builder().withUrlString(url).withAnalyticsCustomData(
                        adBreakManager?.analyticsCustomData
                    ).build()
                    adBreakManager?.analyticsLifecycle = request.analyticsLifecycle
                    val connection = AdRequestConnection(request)
                    // A null ad list adds nothing; the placeholder is not inserted on this path
                    // either.
                    connection.requestAdsList(macroContext) { adDataList, _, _, _ ->
                        // Fetched ads join the ad break that is currently running
                        adDataList?.forEach { ad ->
                            adBreakManager?.insertAd(ad, null, null, false)
                        }
                    }
                }
                // Returning here keeps the placeholder out once a fetch has been started; only an
                // exception thrown synchronously falls through to the placeholder path below.
                return
            } catch (e: Exception) {
                AdSDK.analytics?.log(
                    AnalyticsEvent(
                        "ad-stream-manager-load-ad-error",
                        "ADREN",
                        AnalyticsCollector.Level.ERROR,
                        mutableMapOf<String, Any?>(
                            "error" to SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString(),
                            "errorMessage" to (e.message ?: "unknown").take(n = 200)
                        )
                    )
                )
            }
        }

        preAd.id = id
        // Creates a lifecycle only if none exists, so a lifecycle set earlier in the same break is
        // kept.
        if (adBreakManager?.analyticsLifecycle == null) {
            adBreakManager?.analyticsLifecycle = AnalyticsLifecycle(adBreakManager?.analyticsCustomData)
        }
        // Unlike fetched ads, the placeholder carries the break duration and detection time.
        adBreakManager?.insertAd(preAd, duration, insertionTimestamp, false)
    }

    /**
     * Hook for subclasses, called from onPlay the first time playback starts after construction,
     * stop or onEnded.
     */
    open fun onFirstChunkPlay() {
    }

    internal fun logPlayError(error: String) {
        AdSDK.analytics?.log(
            AnalyticsEvent(
                "ad-stream-manager-play-error",
                "ADREN",
                AnalyticsCollector.Level.ERROR,
                mutableMapOf<String, Any?>(
                    "error" to SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString(),
                    "errorMessage" to error.take(200)
                )
            )
        )
    }

    /**
     * Starts true so the first onPlay fires onFirstChunkPlay; stop and onEnded set it back.
     */
    private var firstChunkPending = true

    val playerListener = object : AdPlayer.Listener {

        override fun onPlay() {
            if (firstChunkPending) {
                onFirstChunkPlay()
                firstChunkPending = false
            }
        }

        // Reset outside the main-thread block so the next onPlay sees it even if the block is
        // deferred.
        override fun onEnded() {
            firstChunkPending = true
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd) {
                    latestUri?.let { uri ->
                        listenerList.forEach {
                            it.get()?.didFinishPlayingUrl(this@AdStreamManager, uri)
                        }
                    }
                } else {
                    // The end of an extended ad is also the end of the break.
                    adBreakFinished()
                }
            }
        }

        override fun onResume() {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd) {
                    // The timer is only touched when the player reports isBufferingWhilePaused;
                    // otherwise the break keeps counting through the pause.
                    if (player.isBufferingWhilePaused) {
                        pauseTimestamp = SystemClock.uptimeMillis()
                        // Reset timer
                        if (handler.hasMessages(0)) {
                            handler.removeCallbacks(adBreakFinishRunnable)
                        }
                        // Re-arms with the time left, e.g. 20000 left and a 5000 ms pause gives a
                        // 15000 ms delay from now.
                        handler.postDelayed(adBreakFinishRunnable, remainingAdBreakMillis)
                        latestUri?.let { uri ->
                            listenerList.forEach {
                                it.get()?.didResumePlayingUrl(this@AdStreamManager, uri)
                            }
                        }
                    }
                }
            }
        }

        override fun onPause() {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd) {
                    if (player.isBufferingWhilePaused) {
                        if (handler.hasMessages(0)) {
                            // Example: armed with 20000 left at pauseTimestamp T, pausing at
                            // T+5000 leaves 15000. Skipped when no timer is pending, so a second
                            // stop before re-arming subtracts nothing.
                            remainingAdBreakMillis -= (SystemClock.uptimeMillis() - pauseTimestamp)
                        }
                        handler.removeCallbacks(adBreakFinishRunnable)
                        latestUri?.let { uri ->
                            listenerList.forEach {
                                it.get()?.didPausePlayingUrl(this@AdStreamManager, uri)
                            }
                        }
                    }
                }
            }
        }

        // Uses the same stop-and-subtract steps as onPause but notifies no listener.
        override fun onBuffering() {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd) {
                    // As soon as player starts buffering, remove runnable
                    // and keep update remaining ad break duration
                    if (player.isBufferingWhilePaused) {
                        if (handler.hasMessages(0)) {
                            remainingAdBreakMillis -= (SystemClock.uptimeMillis() - pauseTimestamp)
                        }
                        handler.removeCallbacks(adBreakFinishRunnable)
                    }
                }
            }
        }

        // Uses the same re-arm steps as onResume but notifies no listener.
        override fun onBufferingFinished() {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd) {
                    if (player.isBufferingWhilePaused) {
                        pauseTimestamp = SystemClock.uptimeMillis()
                        // Reset timer
                        if (handler.hasMessages(0)) {
                            handler.removeCallbacks(adBreakFinishRunnable)
                        }
                        handler.postDelayed(adBreakFinishRunnable, remainingAdBreakMillis)
                    }
                }
            }
        }

        // Loading stops the timer exactly as buffering does.
        override fun onLoading(value: Int?) {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd) {
                    if (player.isBufferingWhilePaused) {
                        if (handler.hasMessages(0)) {
                            remainingAdBreakMillis -= (SystemClock.uptimeMillis() - pauseTimestamp)
                        }
                        handler.removeCallbacks(adBreakFinishRunnable)
                    }
                }
            }
        }

        // Loading finishing re-arms the timer exactly as buffering finishing does.
        override fun onLoadingFinished(value: Int?) {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd) {
                    if (player.isBufferingWhilePaused) {
                        pauseTimestamp = SystemClock.uptimeMillis()
                        // Reset timer
                        if (handler.hasMessages(0)) {
                            handler.removeCallbacks(adBreakFinishRunnable)
                        }
                        handler.postDelayed(adBreakFinishRunnable, remainingAdBreakMillis)
                    }
                }
            }
        }

        override fun onSeekToTrackEnd(trackIndex: Int) {
        }

        // Forwarded even during an extended ad, unlike the other playback callbacks.
        override fun onError(error: String) {
            UtilsPhone.runIfOnMainThread {
                listenerList.forEach {
                    it.get()?.onError(
                        this@AdStreamManager,
                        Error(error)
                    )
                }
            }
        }

        override fun onTrackChanged(trackIndex: Int) {
            super.onTrackChanged(trackIndex)
        }

        override fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int) {
            super.onVideoSizeChanged(player, width, height)
        }

        override fun onVolumeChanged(volume: Float) {
            super.onVolumeChanged(volume)
        }

        // Holds the parts of a split item, prefixed once with interactivityString, until a part
        // ends the item.
        private var partialMetadataContent = StringBuilder()
        // Uptime of the first part of a split item, kept across messages so the joined item
        // carries when it started.
        private var partialMetadataTimestamp: Long? = null
        private val interactivityString = "adwData="

        // Handles items containing interactivityString that arrive split over several messages.
        // Each part has the text after the marker's length appended with quotes trimmed; a part
        // that does not end in a comma ends handling with that message dropped. Example:
        // "adwData='a=1;" then "adwData='b=2,'" yields one title item "adwData=a=1;b=2,".
        override fun onMetadata(metadataList: List<AdPlayer.MetadataItem>) {
            if (!isPlayingExtendedAd) {
                UtilsPhone.runIfOnMainThread {
                    val toSend = metadataList.toMutableList()
                    // Only the first item containing the marker in each message is joined; any
                    // other marked items are forwarded as they are.
                    val dvrMetadataIndex = metadataList.indexOfFirst {
                        it.value.contains(interactivityString)
                    }
                    if (dvrMetadataIndex != -1) {
                        if (partialMetadataContent.isEmpty()) {
                            partialMetadataContent.append(interactivityString)
                        }
                        partialMetadataContent.append(
                            metadataList[dvrMetadataIndex].value.substring(
                                interactivityString.length
                            ).trim('\'')
                        )
                        if (metadataList[dvrMetadataIndex].value.trim('\'').last() != ',') {
                            // Metadata is being sent in multiple parts,
                            // save timestamp for later use
                            if (partialMetadataTimestamp == null) {
                                partialMetadataTimestamp = SystemClock.uptimeMillis()
                            }
                            // The whole message is withheld, including other items, and
                            // partialMetadataTimestamp is deliberately left set for the next part.
                            return@runIfOnMainThread
                        } else {
                            // Replace with concatenated value
                            toSend.removeAt(dvrMetadataIndex)
                            // The joined item goes to the end of the list, so toSend[0] below can
                            // be a different item when the message held several.
                            toSend.add(AdPlayer.MetadataItem(
                                key = "title", value = partialMetadataContent.toString()
                            ))
                            partialMetadataContent.clear()
                        }
                    }
                    // As metadata is sent in multiple messages sometimes it is impossible
                    // to correctly estimate its timestamp, therefore the first message sets it
                    onMetadataFromPlayer(toSend,
                        partialMetadataTimestamp ?: SystemClock.uptimeMillis())
                    // Listeners receive only the first item, while the subclass receives the whole
                    // list.
                    if (toSend.isNotEmpty()) {
                        listenerList.forEach {
                            it.get()?.onMetadataChanged(
                                this@AdStreamManager,
                                toSend[0]
                            )
                        }
                    }
                    // Cleared after a complete message, so the next item takes a fresh timestamp.
                    partialMetadataTimestamp = null
                }
            }
        }
    }

    /**
     * Placed after playerListener because Kotlin runs initializers in order; moving it higher
     * would register the listener before it is set.
     */
    init {
        player.enqueueEnabledHint = settings?.enqueueEnabled ?: false
        player.cacheAssetsHint = false
        player.addListener(playerListener)
    }

    /**
     * Subclass hook for every forwarded metadata list on the main thread, with an uptime timestamp
     * that is the first part's time for joined items.
     */
    abstract fun onMetadataFromPlayer(
        metadataList: MutableList<AdPlayer.MetadataItem>, metadataTimestamp: Long
    )
}
