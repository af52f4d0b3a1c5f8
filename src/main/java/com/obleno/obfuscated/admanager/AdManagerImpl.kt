/*
 * Sequences playback of a list of ads on one AdPlayer and turns player callbacks into per-ad state
 * changes, tracking reports and analytics events. Per-ad state is kept in lists read by the same
 * index as adsList (adStateList, adStartedPlaying, adDurations), with currentAdIndex as the
 * cursor. prepare() must run first: it rebuilds adsList from the ads snapshot, resets every ad to
 * Initialized, enqueues all media URLs, starts listening to the player and calls playNextAd to
 * move to the first ad. After that, player callbacks such as onTrackChanged, onEnded, onLoading
 * and onLoadingFinished drive each ad through its states. playNextAd walks forward past NotUsed
 * and Failed entries until the last ad, where it dispatches AllAdsCompleted and detaches from the
 * player. Every change goes out through dispatchEvent to three weakly held listener sets and is
 * also passed to ImpressionsAndTrackingsReporting.
 */
package com.obleno.obfuscated.admanager

import analytics.AnalyticsUtils
import events.AdManagerEvent
import adplayback.AdEventData
import adplayback.PlaybackMonitor
import adplayback.TrackingPositions
import android.content.Context
import android.media.AudioManager
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.AdBaseManagerListener
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.internal.ImpressionsAndTrackingsReporting
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.adManager.AdManager
import com.ad.core.adManager.AdManagerListener
import com.ad.core.adManager.AdManagerSettings
import com.ad.core.cache.AssetQuality
import com.ad.core.cache.CachePolicy
import com.ad.core.macro.MacroContext
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.AdManagerModuleListener
import com.ad.core.module.ModuleEvent
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsCustomData
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.common.macro.VASTErrorCode
import com.obleno.obfuscated.macro.MacroPlaceholder
import com.obleno.player.InternalAdPlayer
import java.lang.ref.WeakReference
import kotlin.math.abs

/***********************************************************************
 * This is the AdManager implementation                                *
 **********************************************************************/
internal class AdManagerImpl constructor(
    val adsList: MutableList<AdDataForModules>,
    val noAdsErrorMap: Map<Int, List<String>>?
) : AdBaseManagerForModules, AdPlayer.Listener, AdManager, PlaybackMonitor.PlaybackMonitorListener {

    companion object {}

    /***********************************************************************
     * Properties                                                          *
     **********************************************************************/
    override var analyticsLifecycle: AnalyticsLifecycle? = null
    override var macroContext: MacroContext? = null
    override var videoViewId: Int? = null
    override var palNonceHandler: PalNonceHandlerInterface? = null
    override var adManagerSettings: AdManagerSettings? = null
    /**
     * Listeners are held through WeakReference, so a collected listener is skipped without error
     * when events are sent, and callers must keep their own strong reference.
     */
    internal var adBaseManagerListener: WeakReference<AdBaseManagerListener>? = null
    internal var adManagerListener: WeakReference<AdManagerListener>? = null
    override var adBaseManagerAdapter: WeakReference<AdBaseManagerAdapter>? = null
    override var adPlayer: AdPlayer? = null
    /**
     * Gates the player callbacks. prepare() sets it after registering as a listener, and it is
     * cleared when the last ad completes or when prepare() starts over, so late callbacks are
     * ignored.
     */
    internal var isListeningToAdPlayer: Boolean = false
    /**
     * Counts the ads that playNextAd actually prepared, skipping NotUsed and Failed ones. It is
     * passed as loop in the macro context and reset to 0 by prepare().
     */
    private var playCount: Int = 0
    private var allAdsCompleted: Boolean = false
    /**
     * Set by onEnded and cleared by playNextAd, which auto-plays the next ad only when this flag
     * and playRequested are both true.
     */
    private var onEndedCalled: Boolean = false
    /**
     * Set by play() and cleared by reset(); it decides whether the next ad starts by itself after
     * the previous one ends.
     */
    private var playRequested: Boolean = false
    /**
     * Created in prepare() around the current adPlayer, with this instance as its listener; it
     * stays null until then, so every use is null-safe.
     */
    private var continuousPlay: PlaybackMonitor? = null
    /**
     * Tri-state: null until playNextAd first reads the volumes. While it is null,
     * sendEventsForCurrentVolume reports neither MUTE nor UNMUTE.
     */
    private var muted: Boolean? = null
    /**
     * Last system music-stream volume that was read. checkVolume compares against it to detect
     * changes made outside the SDK.
     */
    private var currentVolume: Int = 0
    var cachePolicy: Set<CachePolicy> = emptySet()
    var assetQuality: AssetQuality = AssetQuality.HIGH
    var enqueueEnabled: Boolean = true
    /**
     * A WeakReference does not override equals, so this set compares by identity and registering
     * the same listener twice stores two entries.
     */
    internal var adManagerModuleListeners = HashSet<WeakReference<AdManagerModuleListener>>()
    /**
     * Holds one state per ad, read with the same index as adsList. prepare() fills it with
     * Initialized, and the player callbacks and setAdState overwrite entries.
     */
    internal var adStateList: MutableList<AdEvent.Type.State> = mutableListOf<AdEvent.Type.State>()
    /**
     * Becomes true once an ad has really started. It separates DidSkip from NotUsed on skip and
     * guards playCurrentAd against starting an ad twice.
     */
    internal val adStartedPlaying: MutableList<Boolean> = mutableListOf<Boolean>()
    /**
     * Player-reported duration per ad, captured once when the ad starts. getCurrentAdDuration
     * prefers it over the duration from the ad data.
     */
    private val adDurations: MutableList<Double?> = mutableListOf<Double?>()
    // Index of the current ad, -1 when there is none.
    internal var currentAdIndex: Int = -1
    /**
     * Receives every impression, tracking, error and no-ad URL report. playNextAd clears it before
     * each new ad.
     */
    override var impressionsAndTrackingsReporting: ImpressionsAndTrackingsReporting =
        ImpressionsAndTrackingsReporting()
    /**
     * Turns the Loaded event and play-head fractions into newly reached tracking positions. It is
     * cleaned before each ad and given that ad's progress positions when the ad starts.
     */
    private var trackingPositionsOrder: TrackingPositions =  TrackingPositions()

    /***********************************************************************
     * Public properties                                                   *
     **********************************************************************/
    override fun getAnalyticsCustomData(): AnalyticsCustomData? {
            return analyticsLifecycle?.customData
        }

    /**
     * Snapshot of the constructor list, made with toList when the instance is created. prepare()
     * restores adsList from it, so ads added or removed earlier are discarded.
     */
    override val ads: List<AdDataForModules> = adsList.toList()

    /**
     * Reports 0.0 when no player is attached, for example after reset() has cleared adPlayer.
     */
    override fun getCurrentTime(): Double {
        return adPlayer?.currentTime ?: 0.0
    }

    /***********************************************************************
     * Private functions                                                   *
     **********************************************************************/
    private fun reportStateTrackings() {
        // Requires a valid currentAdIndex. It re-sends the current stored state to the listeners
        // and reports the matching trackings, using the captured duration when there is one.
        val adState = adStateList[currentAdIndex]
        val adData = adsList[currentAdIndex]
        val adDuration = getCurrentAdDuration()
        this@AdManagerImpl.dispatchEvent(
            AdEventData(
                adState,
                adData
            )
        )
        impressionsAndTrackingsReporting.reportTrackings(
            this,
            adData,
            adDuration,
            adState,
            true
        )
    }

    /**
     * Always dispatches VolumeChanged, with null ad data when there is no current ad. It then
     * reports MUTE or UNMUTE only on a change of the muted flag.
     */
    private fun sendEventsForCurrentVolume(currentSDKVolume: Float) {
        val adData = if (currentAdIndex == -1) null else adsList[currentAdIndex]

        this@AdManagerImpl.dispatchEvent(
            AdManagerEvent(
                AdEvent.Type.Other.VolumeChanged,
                this,
                adData,
                mapOf(
                    AdEvent.ExtraAdDataKeys.EVENT_VOLUME_KEY.rawValue to currentSDKVolume
                )
            )
        )

        if (adData == null) return
        // Unmute needs both volumes above zero. Example: with muted true, SDK volume 0.5 and
        // system volume 3, the flag flips to false and UNMUTE is reported once, so a second call
        // with the same values reports nothing.
        if (muted == true && currentSDKVolume > 0f && currentVolume > 0) {
            muted = false
            impressionsAndTrackingsReporting.reportTrackings(
                this,
                adData,
                getCurrentAdDuration(),
                Tracking.EventType.UNMUTE,
                Tracking.MetricType.LINEAR_AD_METRIC,
                true
            )
        } else if (muted == false && (currentSDKVolume == 0f || currentVolume == 0)) {
            muted = true
            impressionsAndTrackingsReporting.reportTrackings(
                this,
                adData,
                getCurrentAdDuration(),
                Tracking.EventType.MUTE,
                Tracking.MetricType.LINEAR_AD_METRIC,
                true
            )
        }
    }

    /**
     * Reads the music-stream volume from AudioManager and falls back to 5 when AdSDK has no
     * application context.
     */
    private fun getSystemVolume(): Int = AdSDK.applicationContext?.let {
        val audioManager = it.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    } ?: 5

    /**
     * Does nothing without a player. With a current ad, it marks the ad skipped or unused and then
     * ends it. With no current ad and an empty list, it finishes the empty list through
     * playNextAd.
     */
    private fun skipAdInternal(reportQuartiles: Boolean) {
        adPlayer?.let { adPlayerLocal ->
            if (currentAdIndex != -1) {
                // An ad that never started is marked NotUsed rather than DidSkip, so its skip
                // trackings reflect that it was never shown.
                adStateList[currentAdIndex] = if (adStartedPlaying[currentAdIndex]) {
                    AdEvent.Type.State.DidSkip
                } else {
                    AdEvent.Type.State.NotUsed
                }
                // Only a user skip reports trackings and logs analytics. The reset path passes
                // false, so its state change is stored without being reported here.
                if (reportQuartiles) {
                    // Report the state trackings of the skipped ad
                    reportStateTrackings()
                    logSkip(adsList.getOrNull(currentAdIndex))
                }
                // If not all ads are completed yet...
                if (!allAdsCompleted) {
                    if (reportQuartiles) {
                        // A user skip seeks the player to the end of the track, so the player's
                        // onSeekToTrackEnd callback ends the ad. Otherwise that handler is called
                        // directly.
                        adPlayerLocal.seekToTrackEnd()
                    } else {
                        onSeekToTrackEnd(currentAdIndex)
                    }
                }
            } else if (adsList.size == 0 && !allAdsCompleted) {
                // There is no ad in the list
                playNextAd()
            }
        }
    }

    /**
     * Each log helper builds the default analytics parameters for the given ad, adds any extra
     * keys and sends one event through AdSDK.analytics. The lifecycle's custom parameters go in as
     * parent parameters, and nothing is logged when analytics is null.
     */
    private fun logPlay(adData: AdDataForModules?) {
        val data = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, adData, null))
        }
        val analyticsEvent = AnalyticsEvent(
            name = "ad-manager-play",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = data,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(analyticsEvent)
    }

    private fun logSkip(adData: AdDataForModules?) {
        val data = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, adData, null))
            // The play head is converted to a millisecond timestamp. An ad counts as skippable
            // exactly when it has a skip offset.
            adPlayer?.let { this["playhead"] = it.currentTime.toMillisecondsTimestamp() }
            this["skippable"] = adData?.skipOffset != null
        }
        val analyticsEvent = AnalyticsEvent(
            name = "ad-manager-skip-ad",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = data,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(analyticsEvent)
    }

    private fun logPause(adData: AdDataForModules?) {
        val data = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, adData, null))
        }
        val analyticsEvent = AnalyticsEvent(
            name = "ad-manager-pause",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = data,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(analyticsEvent)
    }

    private fun logResume(adData: AdDataForModules?) {
        val data = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, adData, null))
        }
        val analyticsEvent = AnalyticsEvent(
            name = "ad-manager-resume",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = data,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(analyticsEvent)
    }

    private fun logEmptyAds(adData: AdDataForModules?) {
        val data = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, adData, null))
        }
        val analyticsEvent = AnalyticsEvent(
            name = "ad-manager-empty-ad",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = data,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(analyticsEvent)
    }

    /**
     * Starts the current ad at most once. It returns early when the player is not being listened
     * to, when there is no current ad, or when adStartedPlaying is already true, so a repeated
     * onPlay does not report a second impression.
     */
    private fun playCurrentAd() {
        if (!isListeningToAdPlayer || currentAdIndex == -1 || adStartedPlaying[currentAdIndex]) return
        // Empty-ad URLs are keyed by ad position, so any no-ad URLs stored for this slot are
        // reported just before the ad starts.
        this.notifyEmptyAd(currentAdIndex)
        this@AdManagerImpl.adStateList[currentAdIndex] = AdEvent.Type.State.DidStartPlaying
        adStartedPlaying[currentAdIndex] = true
        // The player duration is read only the first time, because a later start of the same slot
        // reuses the cached value.
        if (adDurations[currentAdIndex] == null) {
            adDurations[currentAdIndex] = adPlayer?.duration
        }
        // Progress positions need the ad duration, which is why they are added after the duration
        // is captured above.
        trackingPositionsOrder.addProgressPositions(adsList[currentAdIndex], getCurrentAdDuration())
        continuousPlay?.startRecordingContinuousPlay()
        this@AdManagerImpl.dispatchEvent(
            AdEventData(
                this@AdManagerImpl.adStateList[currentAdIndex],
                adsList[currentAdIndex]
            )
        )
        // The start event is dispatched before checkNow and before the impression is reported, so
        // listeners see DidStartPlaying first.
        continuousPlay?.checkNow()
        impressionsAndTrackingsReporting.reportImpressions(
            this,
            adsList[currentAdIndex],
            true
        )
        // The PAL nonce handler is told about the impression after the SDK's own impression
        // report.
        palNonceHandler?.sendAdImpression()
    }

    /**
     * Looks up the no-ad URLs stored for this position and returns when there are none. Each URL
     * produces an EmptyAd event with null ad data and a no-ad URL report, and a single analytics
     * event is logged for the current ad.
     */
    private fun notifyEmptyAd(index: Int) {
        val error = noAdsErrorMap?.get(index) ?: return
        logEmptyAds(adsList.getOrNull(currentAdIndex))
        error.forEach { url ->
            val extraInfo = mapOf(AdEvent.ExtraAdDataKeys.EVENT_NO_AD_URL_KEY.rawValue to url)
            this@AdManagerImpl.dispatchEvent(
                AdEventData(
                    AdEvent.Type.Other.EmptyAd,
                    null,
                    extraInfo
                )
            )
            impressionsAndTrackingsReporting.reportNoAdUrls(this, url, true)
        }
    }

    /**
     * Finishes the current ad, then either completes the whole list or moves the cursor forward.
     * It calls itself again to pass NotUsed, Failed and media-less ads, so a run of such ads is
     * skipped in one call.
     */
    private fun playNextAd() {

        // If there was an ad playing...
        if (currentAdIndex >= 0 && currentAdIndex <= adsList.size - 1) {
            // If it was not error, state should be completed (Player finished playing)
            if (adStateList[currentAdIndex] == AdEvent.Type.State.Failed) {
                setAdState(AdEvent.Type.State.Failed)
            } else {
                setAdState(AdEvent.Type.State.Completed)
            }
        }

        // This branch also handles an empty list: with currentAdIndex -1 and size 0, -1 equals
        // size - 1, so it goes straight to completion.
        if (currentAdIndex == adsList.size - 1) {
            // Index adsList.size is the slot after the last ad, so no-ad URLs stored there are
            // reported at the end.
            this.notifyEmptyAd(adsList.size)
            currentAdIndex = -1
            this@AdManagerImpl.dispatchEvent(
                AdEventData(
                    AdEvent.Type.State.AllAdsCompleted, null
                )
            )
            continuousPlay?.stopMonitoring()
            allAdsCompleted = true
            // After completion the manager stops listening and resets the player.
            // isListeningToAdPlayer then blocks any further callbacks until prepare() runs again.
            adPlayer?.removeListener(this)
            isListeningToAdPlayer = false
            adPlayer?.reset()

        } else {

            // Example: with three ads and the cursor at 0, the cursor moves to 1; the last ad,
            // index 2, later takes the completion branch.
            currentAdIndex++

            currentVolume = getSystemVolume()
            // The muted baseline is taken fresh for each ad from the SDK volume and the system
            // volume, so later mute and unmute reports compare against this ad's start.
            muted = adPlayer?.volume == 0f || currentVolume == 0

            // If this ad should not be used
            if (adStateList[currentAdIndex] == AdEvent.Type.State.NotUsed) {
                // A NotUsed ad still gets its state trackings reported before the cursor moves
                // past it.
                reportStateTrackings()
                playNextAd()
                return
            }

            // If this ad failed
            if (adStateList[currentAdIndex] == AdEvent.Type.State.Failed) {
                playNextAd()
                return
            }

            // Prepare the next ad
            continuousPlay?.resetContinuousPlay()
            // Reporting and tracking positions are cleared so that quartiles and impressions from
            // the previous ad do not carry over.
            impressionsAndTrackingsReporting.cleanup()
            trackingPositionsOrder.cleanup()
            playCount += 1

            // An ad without a media file is failed with FILE_NOT_FOUND, marked Unknown and passed
            // over.
            if (adsList[currentAdIndex].hasFoundMediaFile) {
                if (adStateList[currentAdIndex] == AdEvent.Type.State.Initialized) {
                    // Only an ad that is still Initialized is loaded, with an empty string when it
                    // has no media URL. A PreparingForPlay ad is already loading, so it only
                    // starts the buffering measurement.
                    adPlayer?.load(
                        adsList[currentAdIndex].mediaUrlString ?: ""
                    )
                } else if (adStateList[currentAdIndex] == AdEvent.Type.State.PreparingForPlay) {
                    continuousPlay?.startBuffering()
                } else if (adStateList[currentAdIndex] == AdEvent.Type.State.ReadyForPlay) {
                    // The ad is already loaded, so jump straight to the Loaded position
                    val reachedPositions =
                        trackingPositionsOrder.newPositionReached(
                            AdEvent.Type.Position.Loaded
                        )
                    // A ReadyForPlay ad has already finished loading before it became current, so
                    // onLoadingFinished will not report Loaded for it; this path reports it
                    // instead.
                    if (reachedPositions != null) {
                        this@AdManagerImpl.dispatchPositions(reachedPositions)
                    }
                }
                // If the previous ad ended, keep playing when play was requested
                if (onEndedCalled) {
                    // The flag is consumed whether or not play() follows, so one onEnded starts at
                    // most one next ad.
                    onEndedCalled = false
                    if (playRequested) {
                        play()
                    }
                }
            } else {
                this@AdManagerImpl.handleError(null, VASTErrorCode.FILE_NOT_FOUND)
                setAdState(AdEvent.Type.State.Unknown)
                playNextAd()
            }
        }
    }

    /**
     * Does nothing unless the player is being listened to. A null reportQuartiles counts as false.
     * An ad that started is marked DidFinishPlaying before playNextAd closes it as Completed or
     * Failed.
     */
    private fun endCurrentAd(reportQuartiles: Boolean?) {
        if (isListeningToAdPlayer) {
            val reportQuartilesLocal: Boolean = reportQuartiles ?: false
            if (currentAdIndex != -1) {
                if (reportQuartilesLocal) {
                    // When quartiles are reported, the final play head is checked against the
                    // duration, so the Complete position can fire before the ad is closed.
                    this.checkCurrentAdQuartiles(this@AdManagerImpl.getCurrentAdDuration())
                } else {
                    continuousPlay?.checkNow()
                }
                // Continuous-play recording stops and is checked once more before the state
                // changes.
                continuousPlay?.stopRecordingContinuousPlay()
                continuousPlay?.checkNow()
                if (adStartedPlaying[currentAdIndex]) {
                    setAdState(AdEvent.Type.State.DidFinishPlaying)
                }
            }
            // Start next ad
            playNextAd()
        }
    }

    /**
     * Logs every error. An ad is marked Failed and its error trackings are reported at most once.
     * Listeners are told only when the failed ad is the current one.
     */
    private fun handleError(error: String?, vastError: VASTErrorCode?) {
        val fallbackError = error ?: vastError?.errorDescription() ?: "Unknown error"
        var failedAdIndex = currentAdIndex
        val failedAdData = if (error != null) {
            // This is a URL pattern. The first URL found in the player's message is compared with
            // each ad's mediaUrlString to find which ad failed, because a preloaded ad other than
            // the current one can also fail.
            val pattern = "((?:(?:https?|ftp|file)://|www\\.|ftp\\.)(?:\\([-A-Z0-9+&@#/%=~_|$?!:," +
                    ".]*\\)|[-A-Z0-9+&@#/%=~_|$?!:,.])*(?:\\([-A-Z0-9+&@#/%=~_|$?!:,.]*\\)|[A-Z0-9+&@#/%=~_|" +
                    "$]))"
            val match = Regex(pattern, setOf(RegexOption.MULTILINE, RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)).find(error)
            val url = match?.groupValues?.first()
            url?.let { matchedUrl ->
                adsList.firstOrNull {
                    it.mediaUrlString == matchedUrl
                }
            }?.also {
                failedAdIndex = adsList.indexOf(it)
            }
        } else {
            // With no message, no URL or no matching ad, the current ad is blamed, and there may
            // be none.
            null
        } ?: adsList.getOrNull(currentAdIndex)

        // Always log the error
        val data = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, failedAdData, null))
            this["error"] = SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString()
            // The message is cut to 200 characters. A missing VAST code is logged as
            // GENERAL_LINEAR_ERROR.
            this["errorMessage"] = fallbackError.take(200)
            this["vastError"] = vastError?.toInt()?.toString() ?: VASTErrorCode.GENERAL_LINEAR_ERROR.toInt().toString()
        }
        val analyticsEvent = AnalyticsEvent(
            name = "ad-manager-error",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.ERROR,
            customParams = data,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(analyticsEvent)

        // Nothing more to do without a failed ad
        failedAdData ?: return

        // This guard stops a repeated error for the same ad from reporting errors or notifying
        // listeners a second time.
        if (adStateList[failedAdIndex] == AdEvent.Type.State.Failed) return
        adStateList[failedAdIndex] = AdEvent.Type.State.Failed
        impressionsAndTrackingsReporting.reportErrors(this, failedAdData, vastError, true)
        val fireTimeError = Error(fallbackError)

        val adData = AdEventData(
            UtilsPhone.getErrorEventTypeFromPlayer(adPlayer),
            failedAdData
        )
        // An error on a preloaded ad only marks it Failed. playNextAd or play() then passes it
        // when its turn comes.
        if (failedAdIndex == currentAdIndex) {
            adBaseManagerListener?.get()?.onEventErrorReceived(this, adData, fireTimeError)
            adManagerListener?.get()?.onEventErrorReceived(this, failedAdData, fireTimeError)
            adManagerModuleListeners.forEach {
                it.get()?.onEventErrorReceived(this, adData, fireTimeError)
            }
        }
    }

    /***********************************************************************
     * Functions                                                           *
     **********************************************************************/

    private fun dispatchEvent(event: AdEvent) {
        // Events go first to the base listener, then to the ad manager listener, then to each
        // module listener.
        adBaseManagerListener?.get()?.onEventReceived(this, event)
        adManagerListener?.get()?.onEventReceived(this, event)
        adManagerModuleListeners.forEach {
            it.get()?.onEventReceived(this, event)
        }
    }

    /**
     * Module events go only to module listeners, not to the two main listeners.
     */
    fun dispatchModuleEvent(event: ModuleEvent) {
        adManagerModuleListeners.forEach {
            it.get()?.onModuleEventReceived(this, event)
        }
    }

    /**
     * Each reached position produces one event and one tracking report. This needs a valid
     * currentAdIndex, and every caller checks for one or is reached only with one.
     */
    private fun dispatchPositions(reachedPositions: List<AdEvent.Type.Position>) {
        reachedPositions.forEach { position ->
            this.dispatchEvent(
                AdEventData(position, adsList[currentAdIndex])
            )
            impressionsAndTrackingsReporting.reportTrackings(
                this,
                adsList[currentAdIndex],
                getCurrentAdDuration(),
                position,
                true
            )
        }
    }

    /**
     * Module listeners are added and never removed here. Collected references stay in the set but
     * are skipped.
     */
    fun addModuleListener(listener: AdManagerModuleListener) {
        adManagerModuleListeners.add(WeakReference(listener))
    }

    /**
     * Each setter replaces the previous listener or adapter of that kind, so only the last one set
     * receives calls.
     */
    override fun setListener(listener: AdBaseManagerListener) {
        adBaseManagerListener = WeakReference(listener)
    }

    override fun setAdapter(adapter: AdBaseManagerAdapter) {
        adBaseManagerAdapter = WeakReference(adapter)
    }

    override fun setListener(listener: AdManagerListener) {
        adManagerListener = WeakReference(listener)
    }

    /**
     * Full restart of the sequence: logs, restores the ad list, detaches from any old player,
     * takes the player and settings, resets all per-ad state and enqueues every ad. It then
     * advances to the first ad, or dispatches ReadyForPlay with no ad when the list is empty.
     */
    override fun prepare() {
        val prepareData = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, null, null))
        }
        val prepareEvent = AnalyticsEvent(
            name = "ad-manager-prepare",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = prepareData,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(prepareEvent)

        // Start again from the initial ad list
        adsList.clear()
        // ads was copied at construction, so clearing adsList does not empty it.
        adsList.addAll(ads)

        // If already listening to a player, stop listening until prepare is completed
        if (isListeningToAdPlayer) {
            // Listening stops before the player is replaced, so the old player's callbacks cannot
            // change the state that is being rebuilt.
            this@AdManagerImpl.adPlayer?.removeListener(this@AdManagerImpl)
            isListeningToAdPlayer = false
            continuousPlay?.stopMonitoring()
            this@AdManagerImpl.adPlayer?.reset()
        }

        // The player from the settings wins; otherwise a new InternalAdPlayer is created each time
        // prepare() runs.
        adPlayer = adManagerSettings?.adPlayerInstance ?: InternalAdPlayer()

        // Each setting replaces the stored default only when the settings object or that value is
        // present.
        adManagerSettings?.cachePolicy?.let { cachePolicy = it }
        adManagerSettings?.assetQuality?.let { assetQuality = it }
        adManagerSettings?.let { enqueueEnabled = it.enqueueEnabled }
        adManagerSettings?.videoViewId?.let { videoViewId = it }

        // The player is told to cache assets only when the ASSETS cache policy is set.
        this@AdManagerImpl.adPlayer?.cacheAssetsHint = cachePolicy.contains(CachePolicy.ASSETS)
        this@AdManagerImpl.adPlayer?.enqueueEnabledHint = enqueueEnabled
        adsList.forEach {
            it.assetQuality = assetQuality
        }

        // A new monitor is built for the current player, which is why this comes after the player
        // assignment above.
        continuousPlay = PlaybackMonitor(adPlayer).apply {
            continousPlayListener = this@AdManagerImpl
        }
        currentVolume = getSystemVolume()

        // FirstAdWillInitialize is dispatched before the per-ad lists are rebuilt, so a listener
        // that reads state here still sees the old lists.
        this.dispatchEvent(AdEventData(AdEvent.Type.State.FirstAdWillInitialize, null))
        currentAdIndex = -1
        playCount = 0
        allAdsCompleted = false

        adStateList.clear()
        adStartedPlaying.clear()
        adDurations.clear()
        var i = 0
        // One entry per ad is appended to each state list, and an Initialized event is dispatched
        // for each ad in order.
        while (i < adsList.size) {
            adStateList.add(AdEvent.Type.State.Initialized)
            adStartedPlaying.add(false)
            adDurations.add(null)
            this.dispatchEvent(AdEventData(adStateList[i], adsList[i]))
            i++
        }

        // Prebuffer ads
        adPlayer?.addListener(this)
        // Listening is switched on before the enqueue calls, so loading callbacks they trigger are
        // handled.
        isListeningToAdPlayer = true
        (0 until adsList.size).forEach { i ->
            adPlayer?.enqueue(adsList[i].mediaUrlString ?: "", i)
        }

        this.dispatchEvent(AdManagerEvent(AdEvent.Type.Other.Prepare, this))

        // Monitoring starts just before the cursor moves to the first ad.
        continuousPlay?.startMonitoring()

        // Example: with two ads, playNextAd moves the cursor from -1 to 0 and loads or prepares
        // that ad. With none, only ReadyForPlay is sent.
        if (adsList.size > 0) {
            playNextAd()
        } else {
            this.dispatchEvent(AdEventData(AdEvent.Type.State.ReadyForPlay, null))
        }
    }

    /**
     * Records the play request even if nothing can start now, so a later ad can start by itself
     * once the previous one ends.
     */
    override fun play() {
        playRequested = true
        // Nothing to play: finish the empty ad list
        if (currentAdIndex == -1 && adsList.size == 0 && !allAdsCompleted) {
            // With an empty list, playing completes the sequence immediately.
            playNextAd()
            return
        }

        // If current ad failed
        if (currentAdIndex != -1 && adStateList[currentAdIndex] == AdEvent.Type.State.Failed) {
            // A failed current ad is passed first, so play applies to the next playable ad.
            playNextAd()
        }
        // With no current ad, a play-before-prepare integration event is logged.
        if (currentAdIndex == -1) {
            val data = mutableMapOf<String, Any?>().apply {
                putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, null, null))
            }
            val analyticsEvent = AnalyticsEvent(
                name = "ad-manager-play-no-prepare",
                namespace = "INTEGRATION",
                level = AnalyticsCollector.Level.INFO,
                customParams = data,
                parentParams = analyticsCustomData?.params?.toMap()
            )
            AdSDK.analytics?.log(analyticsEvent)
        }

        // Only an ad that has not started yet is played. A play head at exactly 0.0 is taken to
        // mean the player has not played, so play() does not resume a paused ad; resume() does.
        val state = if (currentAdIndex == -1) AdEvent.Type.State.Unknown else adStateList[currentAdIndex]
        // If the ad has not started yet
        if (state == AdEvent.Type.State.Initialized ||
            state == AdEvent.Type.State.PreparingForPlay ||
            state == AdEvent.Type.State.ReadyForPlay) {
            // Player hasn't played yet
            if (adPlayer?.currentTime == 0.0) {
                adPlayer?.play()
            }
        }
    }

    /**
     * With no current ad, a pause-before-prepare integration event is logged. The player pauses
     * only when the current ad is playing, buffering or about to start.
     */
    override fun pause() {
        if (currentAdIndex == -1) {
            val data = mutableMapOf<String, Any?>().apply {
                putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, null, null))
            }
            val analyticsEvent = AnalyticsEvent(
                name = "ad-manager-pause-no-prepare",
                namespace = "INTEGRATION",
                level = AnalyticsCollector.Level.INFO,
                customParams = data,
                parentParams = analyticsCustomData?.params?.toMap()
            )
            AdSDK.analytics?.log(analyticsEvent)
        }
        adPlayer?.let { adPlayerLocal ->
            val state =
                if (currentAdIndex == -1) AdEvent.Type.State.Unknown else adStateList[currentAdIndex]
            if (state == AdEvent.Type.State.DidStartPlaying ||
                state == AdEvent.Type.State.DidResumePlaying ||
                state == AdEvent.Type.State.PreparingForPlay ||
                state == AdEvent.Type.State.ReadyForPlay ||
                state == AdEvent.Type.State.WillStartBuffering ||
                state == AdEvent.Type.State.DidFinishBuffering
            ) {
                adPlayerLocal.pause()
            }
        }
    }

    /**
     * Restarts the player when the ad was paused by the player or has not started yet. A state of
     * DidStartPlaying or DidResumePlaying is left alone.
     */
    override fun resume() {
        adPlayer?.let { adPlayerLocal ->
            val state =
                if (currentAdIndex == -1) AdEvent.Type.State.Unknown else adStateList[currentAdIndex]
            if (state == AdEvent.Type.State.DidPausePlaying ||
                state == AdEvent.Type.State.PreparingForPlay ||
                state == AdEvent.Type.State.ReadyForPlay ||
                state == AdEvent.Type.State.WillStartBuffering ||
                state == AdEvent.Type.State.DidFinishBuffering
            ) {
                adPlayerLocal.play()
            }
        }
    }

    /**
     * Logs the reset and cancels any automatic continuation. With a player attached, it marks
     * every later ad NotUsed, ends the current ad without reporting quartiles, resets the player
     * and detaches it.
     */
    override fun reset() {
        val adData = adsList.getOrNull(currentAdIndex)
        val data = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, adData, null))
        }
        val analyticsEvent = AnalyticsEvent(
            name = "ad-manager-reset",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = data,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        println("Tykki: customParams=${analyticsCustomData?.params?.toMap()}")
        AdSDK.analytics?.log(analyticsEvent)
        playRequested = false
        adPlayer?.let { adPlayerLocal ->
            if (currentAdIndex != -1) {
                // Make sure all future ads are marked as not used
                (currentAdIndex + 1 until adsList.size).forEach {
                    // Example: with five ads and the cursor at 1, ads 2, 3 and 4 become NotUsed.
                    // The following skip then moves through them until the completion branch.
                    adStateList[it] = AdEvent.Type.State.NotUsed
                }
            }
            // Ending the current ad without reporting quartiles leads through onSeekToTrackEnd to
            // endCurrentAd(false) and on to playNextAd.
            skipAdInternal(reportQuartiles = false)
            adPlayerLocal.reset()
            // With adPlayer null, play, pause, resume and skip do nothing to a player until
            // prepare() attaches one again.
            adPlayer = null
        }
    }

    /**
     * Logs a skip-before-prepare integration event when there is no current ad, and then skips
     * with trackings reported.
     */
    override fun skipAd() {
        if (currentAdIndex == -1) {
            val data = mutableMapOf<String, Any?>().apply {
                putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, null, null))
            }
            val analyticsEvent = AnalyticsEvent(
                name = "ad-manager-skip-no-prepare",
                namespace = "INTEGRATION",
                level = AnalyticsCollector.Level.INFO,
                customParams = data,
                parentParams = analyticsCustomData?.params?.toMap()
            )
            AdSDK.analytics?.log(analyticsEvent)
        }
        skipAdInternal(reportQuartiles = true)
        // The skip analytics event is built after the skip, from whatever currentAdIndex holds at
        // that point.
        val adData = adsList.getOrNull(currentAdIndex)
        val skipData = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, adData, null))
        }
        val skipEvent = AnalyticsEvent(
            name = "ad-manager-skip",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = skipData,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(skipEvent)
    }

    /**
     * Uses the duration captured from the player first, then the duration in the ad data, then
     * 0.0. It returns 0.0 when there is no current ad.
     */
    private fun getCurrentAdDuration(): Double {
        if (currentAdIndex == -1) return 0.0
        val cachedDuration = adDurations[currentAdIndex]
        return cachedDuration ?: adsList[currentAdIndex].duration ?: 0.0
    }

    /**
     * Builds the macro values from the ad player while an ad is current and from the integrator's
     * content player otherwise.
     */
    internal fun getCurrentMacroContext(): MacroContext {
        val integratorContext = AdSDK.integratorContext
        val contentPlayer = integratorContext?.contentPlayer

        // During an ad, contentDuration and adDuration are both filled from the ad player's
        // current time.
        val contentDuration = if (currentAdIndex != -1) adPlayer?.currentTime else contentPlayer?.currentTime
        val adDuration = if (currentAdIndex != -1) adPlayer?.currentTime else null
        val videoContentCurrentTime = if (currentAdIndex != -1) null else contentPlayer?.currentTime
        val adUrl = if (currentAdIndex != -1) adsList[currentAdIndex].mediaUrlString else null
        val adServingId = if (currentAdIndex != -1) adsList[currentAdIndex].inlineAd?.inLine?.adServingId else null
        val playerCapabilities = if (currentAdIndex != -1) {
            adPlayer?.playerCapabilities
        } else {
            contentPlayer?.playerCapabilities
        }
        val playerState = (if (currentAdIndex != -1) {
            adPlayer?.playerState
        } else {
            contentPlayer?.playerState
        })
        val adType = if (currentAdIndex != -1) {
            adsList[currentAdIndex].apparentAdType()
        } else {
            integratorContext?.adType
        }
        val clientUA: String? = MacroPlaceholder.getClientUA(adPlayer)

        val adManagerData = MacroContext(
            contentDuration = contentDuration,
            videoContentCurrentTime = videoContentCurrentTime,
            loop = playCount,
            adType = adType,
            clientUA = clientUA,
            playerCapabilities = playerCapabilities,
            playerState = playerState,
            adDuration = adDuration,
            adUrl = adUrl,
            adServingId = adServingId
        )
        // Starts from Utils.deepCopy of macroContext, or a new MacroContext when that gives null,
        // and then applies the values gathered above.
        val currentContext: MacroContext = Utils.deepCopy(macroContext) ?: MacroContext()
        currentContext.updateContext(adManagerData)
        return currentContext
    }

    /**
     * Replacing the custom data keeps the existing lifecycle id. A new lifecycle with its own id
     * is created only when there was none.
     */
    override fun setAnalyticsCustomData(data: AnalyticsCustomData?) {
        analyticsLifecycle?.let {
            analyticsLifecycle = AnalyticsLifecycle(data, it.id)
            return
        }
        analyticsLifecycle = AnalyticsLifecycle(data)
    }

    /***********************************************************************
     * AdBaseManager functions                                             *
     **********************************************************************/

    private fun setAdState(state: AdEvent.Type.State) {
        // Out-of-range indexes, including -1, are ignored, so calling this with no current ad does
        // nothing.
        if (currentAdIndex >= 0 && currentAdIndex <= adsList.size - 1) {
            adStateList[currentAdIndex] = state
            if (state == AdEvent.Type.State.DidStartPlaying) {
                adStartedPlaying[currentAdIndex] = true
            }
            dispatchEvent(AdEventData(state, adsList[currentAdIndex]))
        }
    }

    /**
     * Inserts the ad just after the current one, so it plays next. Example: with the cursor at 1
     * it goes in at index 2, and before any ad starts (-1) it goes in at index 0. The player queue
     * gets the same index.
     */
    override fun addAd(adData: AdDataForModules) {
        val data = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, adData, null))
        }
        val analyticsEvent = AnalyticsEvent(
            name = "ad-manager-add-ad",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = data,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(analyticsEvent)
        adsList.add(currentAdIndex + 1, adData)
        adStateList.add(currentAdIndex + 1, AdEvent.Type.State.Initialized)
        adStartedPlaying.add(currentAdIndex + 1, false)
        adDurations.add(null)
        dispatchEvent(
            AdManagerEvent(
                AdEvent.Type.Other.AdAdded,
                this,
                adData
            )
        )
        dispatchEvent(AdEventData(AdEvent.Type.State.Initialized, adData))
        adPlayer?.enqueue(adData.mediaUrlString ?: "", currentAdIndex + 1)
    }

    /**
     * Removes an ad and its state entries, skipping it first if it is playing. An ad that is not
     * in the list is only logged.
     */
    internal fun removeAd(adData: AdDataForModules) {
        val data = mutableMapOf<String, Any?>().apply {
            putAll(AnalyticsUtils.defaultAnalyticsParams(this@AdManagerImpl, adData, null))
        }
        val analyticsEvent = AnalyticsEvent(
            name = "ad-manager-remove-ad",
            namespace = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            customParams = data,
            parentParams = analyticsCustomData?.params?.toMap()
        )
        AdSDK.analytics?.log(analyticsEvent)

        val adIndex = adsList.indexOf(adData)
        // Nothing to remove if the ad is not in the list
        if (adIndex == -1) return

        // The current ad is skipped before removal, so its trackings are reported and the player
        // moves on.
        if (currentAdIndex == adIndex) {
            skipAd()
        }

        adPlayer?.dequeue(adIndex)
        adsList.removeAt(adIndex)
        adStateList.removeAt(adIndex)
        adStartedPlaying.removeAt(adIndex)
        adDurations.removeAt(adIndex)
        // Removing at or before the cursor shifts it back by one. Example: with the cursor at 3,
        // removing index 1 leaves the cursor at 2 on the same ad.
        if (currentAdIndex >= adIndex) {
            currentAdIndex--
        }
        dispatchEvent(
            AdManagerEvent(
                AdEvent.Type.Other.AdRemoved,
                this,
                adData
            )
        )
    }


    /***********************************************************************
     * AdPlayer.Listener event handlers                                    *
     **********************************************************************/

    override fun onTrackChanged(index: Int) {
        // A track change closes the previous ad, with quartiles reported, and then starts the new
        // current ad.
        UtilsPhone.runIfOnMainThread(
            action = {
                // End the previous ad
                endCurrentAd(true)
                // Start playing the current ad
                playCurrentAd()
            }
        )
    }

    /**
     * Marks the current ad WillStartBuffering, checks playback, notifies listeners and starts the
     * buffering measurement, in that order.
     */
    override fun onBuffering() {
        UtilsPhone.runIfOnMainThread(
            action = {
                if (!isListeningToAdPlayer || currentAdIndex == -1) return@runIfOnMainThread
                adStateList[currentAdIndex] = AdEvent.Type.State.WillStartBuffering
                continuousPlay?.checkNow()
                this@AdManagerImpl.dispatchEvent(
                    AdEventData(
                        adStateList[currentAdIndex],
                        adsList[currentAdIndex]
                    )
                )
                continuousPlay?.startBuffering()
            }
        )
    }

    /**
     * The buffering measurement stops before listeners are notified, and playback is checked
     * afterwards.
     */
    override fun onBufferingFinished() {
        UtilsPhone.runIfOnMainThread(
            action = {
                if (!isListeningToAdPlayer || currentAdIndex == -1) return@runIfOnMainThread
                adStateList[currentAdIndex] = AdEvent.Type.State.DidFinishBuffering
                continuousPlay?.stopBuffering()
                this@AdManagerImpl.dispatchEvent(
                    AdEventData(
                        adStateList[currentAdIndex],
                        adsList[currentAdIndex]
                    )
                )
                continuousPlay?.checkNow()
            }
        )
    }

    /**
     * playCurrentAd ignores repeats, but a play analytics event is logged on every onPlay.
     */
    override fun onPlay() {
        UtilsPhone.runIfOnMainThread(
            action = {
                playCurrentAd()
                logPlay(adsList.getOrNull(currentAdIndex))
            }
        )
    }

    /**
     * A pause marks the current ad DidPausePlaying, counts the paused time through the monitor's
     * buffering measurement, reports the pause trackings and logs a pause event.
     */
    override fun onPause() {
        UtilsPhone.runIfOnMainThread(
            action = {
                if (!isListeningToAdPlayer || currentAdIndex == -1) return@runIfOnMainThread
                adStateList[currentAdIndex] = AdEvent.Type.State.DidPausePlaying
                continuousPlay?.checkNow()
                continuousPlay?.startBuffering()
                continuousPlay?.checkNow()
                reportStateTrackings()
                logPause(adsList.getOrNull(currentAdIndex))
            }
        )
    }

    /**
     * A resume ends that measurement, reports the resume trackings and logs a resume event.
     */
    override fun onResume() {
        UtilsPhone.runIfOnMainThread(
            action = {
                if (!isListeningToAdPlayer || currentAdIndex == -1) return@runIfOnMainThread
                adStateList[currentAdIndex] = AdEvent.Type.State.DidResumePlaying
                continuousPlay?.stopBuffering()
                reportStateTrackings()

                logResume(adsList.getOrNull(currentAdIndex))
                continuousPlay?.checkNow()
            }
        )
    }

    /**
     * Reached from a user skip or from the reset path; it ends the ad without reporting quartiles.
     */
    override fun onSeekToTrackEnd(index: Int) {
        UtilsPhone.runIfOnMainThread(
            action = {
                // End the previous ad
                endCurrentAd(false)
            }
        )
    }

    /**
     * A null index means the current ad. The buffering measurement starts only if the current ad
     * was still Initialized, and any valid index is marked PreparingForPlay.
     */
    override fun onLoading(index: Int?) {
        UtilsPhone.runIfOnMainThread(
            action = {
                if (!isListeningToAdPlayer) return@runIfOnMainThread
                val loadingIndex = index ?: currentAdIndex
                if (currentAdIndex != -1 && currentAdIndex == loadingIndex) {
                    // Start buffering if the current ad was not loading yet
                    if (adStateList[currentAdIndex] == AdEvent.Type.State.Initialized) {
                        continuousPlay?.startBuffering()
                    }
                }
                if (loadingIndex in adsList.indices) {
                    adStateList[loadingIndex] = AdEvent.Type.State.PreparingForPlay
                    this@AdManagerImpl.dispatchEvent(
                        AdEventData(
                            adStateList[loadingIndex],
                            adsList[loadingIndex]
                        )
                    )
                }
            }
        )
    }

    /**
     * Marks the loaded ad ReadyForPlay unless it already failed. For the current ad it also stops
     * the buffering measurement and reports the Loaded position.
     */
    override fun onLoadingFinished(index: Int?) {
        UtilsPhone.runIfOnMainThread(
            action = {
                if (!isListeningToAdPlayer) return@runIfOnMainThread
                val wasPreparing =
                    if (currentAdIndex == -1) false else adStateList[currentAdIndex] == AdEvent.Type.State.PreparingForPlay
                val loadingIndex = index ?: currentAdIndex
                if (loadingIndex in adsList.indices && adStateList[loadingIndex] != AdEvent.Type.State.Failed) {
                    adStateList[loadingIndex] = AdEvent.Type.State.ReadyForPlay
                    this@AdManagerImpl.dispatchEvent(
                        AdEventData(
                            adStateList[loadingIndex],
                            adsList[loadingIndex]
                        )
                    )
                }

                // The current ad was preparing for play: stop buffering and report the Loaded position
                if (currentAdIndex != -1 && currentAdIndex == loadingIndex && wasPreparing) {
                    continuousPlay?.stopBuffering()
                    val reachedPositions =
                        trackingPositionsOrder.newPositionReached(
                            AdEvent.Type.Position.Loaded
                        )
                    if (reachedPositions != null) {
                        this@AdManagerImpl.dispatchPositions(reachedPositions)
                    }
                }
            }
        )
    }

    /**
     * The interface's default onVolumeChanged runs first, followed by the SDK volume and mute
     * handling.
     */
    override fun onVolumeChanged(currentSDKVolume: Float) {
        UtilsPhone.runIfOnMainThread(
            action = {
                super.onVolumeChanged(currentSDKVolume)
                sendEventsForCurrentVolume(currentSDKVolume)
            }
        )
    }

    /**
     * Reports only changes in the system volume. SDK volume changes arrive through onVolumeChanged
     * instead. The stored system volume is updated before the report.
     */
    override fun checkVolume() {
        val currentSDKVolume = adPlayer?.volume ?: 0f
        val currentSystemVolume = getSystemVolume()
        if (currentVolume != currentSystemVolume) {
            currentVolume = currentSystemVolume
            UtilsPhone.runIfOnMainThread(
                action = {
                    sendEventsForCurrentVolume(currentSDKVolume)
                }
            )
        }
    }

    /**
     * Marks the end so that playNextAd can continue automatically. Quartiles are reported only for
     * an ad that actually started.
     */
    override fun onEnded() {
        UtilsPhone.runIfOnMainThread {
            onEndedCalled = true
            endCurrentAd(adStartedPlaying[currentAdIndex])
        }
    }

    /**
     * Player errors are ignored while the manager is not listening, for example after completion
     * or during prepare().
     */
    override fun onError(error: String) {
        UtilsPhone.runIfOnMainThread {
            if (isListeningToAdPlayer) {
                handleError(error, null)
            }
        }
    }

    /**
     * Converts the play head into a fraction of the ad duration and reports any tracking positions
     * newly reached. Nothing happens when there is no current ad or the duration is zero or
     * unknown.
     */
    override fun checkCurrentAdQuartiles(playHeadTime: Double) {
        if (currentAdIndex == -1) return
        val adDuration = getCurrentAdDuration()
        if (adDuration > 0.0) {
            // A play head close to the end counts as the end of the ad
            val progressFraction: Double = if (abs(playHeadTime - adDuration) < 0.3) {
                1.0
            } else {
                playHeadTime / adDuration
            }
            val reachedPositions = trackingPositionsOrder.playHeadChanged(progressFraction)
            if (reachedPositions != null) {
                this@AdManagerImpl.dispatchPositions(reachedPositions)
            }
        }
    }
}
