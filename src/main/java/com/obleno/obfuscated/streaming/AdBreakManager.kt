/*
 * Runs a break of ads that are inserted one at a time into a single ad player. Per-ad data lives
 * in parallel lists that currentAdIndex indexes, and the code turns player callbacks into ad
 * events for one weak-referenced base listener and a set of weak-referenced module listeners.
 * activate must bind a player before insertAd is used; it resets all state and subscribes to the
 * player. insertAd completes any unfinished previous ad, then moves the new ad from Initialized to
 * DidStartPlaying and reports impressions. Later buffering, pause, resume, volume, progress and
 * error callbacks update the current ad's state and trackings. deactivate finishes the ad,
 * unsubscribes and sends AllAdsCompleted.
 */
package com.obleno.obfuscated.streaming

import analytics.AnalyticsUtils
import android.os.SystemClock
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.AdBaseManagerListener
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.AdFormat
import com.ad.core.adBaseManager.internal.ImpressionsAndTrackingsReporting
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.macro.MacroContext
import com.ad.core.macro.ServerSide
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.AdManagerModuleListener
import com.ad.core.module.ModuleEvent
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.ad.core.utils.common.extension.toSecondsTimestamp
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
import events.AdManagerEvent
import adplayback.AdEventData
import adplayback.PlaybackMonitor
import adplayback.TrackingPositions
import java.lang.ref.WeakReference
import java.util.HashSet
import kotlin.math.abs

/**
 * Listens both to the ad player and to the PlaybackMonitor it creates in activate.
 */
internal class AdBreakManager : AdBaseManagerForModules, AdPlayer.Listener, PlaybackMonitor.Listener {
  companion object {}

  override var macroContext: MacroContext? = null
  override var analyticsLifecycle: AnalyticsLifecycle? = null

  override var videoViewId: Int? = null

  override var palNonceHandler: PalNonceHandlerInterface? = null

  override var adPlayer: AdPlayer? = null

  // whether this manager is currently registered as a listener of the ad player
  private var listeningToAdPlayer = false

  /**
   * The adapter and the listener are held weakly, so this manager does not keep them alive. Once
   * one is collected it silently receives nothing.
   */
  override var adBaseManagerAdapter: WeakReference<AdBaseManagerAdapter>? = null

  internal var adBaseManagerListener: WeakReference<AdBaseManagerListener>? = null

  /**
   * Counts the ads inserted since the last activate or deactivate and is passed as consecutiveAds
   * in the macro context.
   */
  private var adsInserted: Int = 0

  private var continuousPlay: PlaybackMonitor? = null

  /**
   * Stays null until the first insertAd. Until then sendEventsForCurrentVolume matches neither
   * mute branch and reports no mute or unmute tracking.
   */
  private var muted: Boolean? = null

  /**
   * Holds every inserted ad in insertion order, whatever its format. Its indexes line up with
   * adStateList, startedFlags, durations and flags.
   */
  val adsList = mutableListOf<AdDataForModules>()

  /**
   * Holds only NORMAL-format ads. insertAd replaces the whole list instead of mutating it, so its
   * positions need not match currentAdIndex.
   */
  override var ads: List<AdDataForModules> = adsList.toList()
    private set

  internal var adManagerModuleListeners = HashSet<WeakReference<AdManagerModuleListener>>()

  internal val adStateList: MutableList<AdEvent.Type.State> = mutableListOf()

  /**
   * Shows whether each ad reached DidStartPlaying. skipAd uses it to choose DidSkip or NotUsed,
   * and completeCurrentAd uses it to decide whether to send DidFinishPlaying.
   */
  private val startedFlags: MutableList<Boolean> = mutableListOf()

  /**
   * Holds the duration given to insertAd, or the player's duration filled in at start. A null
   * entry falls back to the ad's own duration.
   */
  private val durations: MutableList<Double?> = mutableListOf()

  /**
   * Stores each ad's disabledExternalCommunication value, which is passed to every impression,
   * tracking and error report for that ad.
   */
  private val flags: MutableList<Boolean> = mutableListOf()

  /**
   * Maps ad id to companion HTML. The entry is kept so that insertAd can attach a companion that
   * arrived before its ad.
   */
  private val companions: MutableMap<String, String> = mutableMapOf()

  /**
   * -1 means no ad. Otherwise it is always the last inserted ad, equal to adsList.size - 1,
   * because insertAd is the only place that advances it.
   */
  internal var currentAdIndex = -1

  override var impressionsAndTrackingsReporting = ImpressionsAndTrackingsReporting()

  private val progressTracker = TrackingPositions()

  override fun setAdapter(adapter: AdBaseManagerAdapter) {
    adBaseManagerAdapter = WeakReference(adapter)
  }

  override fun setListener(listener: AdBaseManagerListener) {
    adBaseManagerListener = WeakReference(listener)
  }

  /**
   * Unsubscribes from any previous player first, so that callbacks are never received twice.
   * FirstAdWillInitialize is sent before the new subscription and before monitoring starts.
   */
  internal fun activate(adPlayer: AdPlayer) {
    if (listeningToAdPlayer) {
      this.adPlayer?.removeListener(this)
      listeningToAdPlayer = false
    }
    this.adPlayer = adPlayer
    currentAdIndex = -1
    adsList.clear()
    ads = adsList.toList()
    adsInserted = 0
    adStateList.clear()
    startedFlags.clear()
    durations.clear()
    flags.clear()
    companions.clear()
    // Each activation creates a fresh monitor bound to the new player.
    continuousPlay = PlaybackMonitor(this.adPlayer)
    continuousPlay?.setContinousPlayListener(this)
    impressionsAndTrackingsReporting.cleanup()
    progressTracker.cleanup()
    val event = AdEventData(AdEvent.Type.State.FirstAdWillInitialize, null)
    notifyEvent(event)
    this.adPlayer?.addListener(this)
    listeningToAdPlayer = true
    continuousPlay?.startMonitoring()
  }

  /**
   * Only announces AdAdded to listeners. The ad is not put into adsList and does not become
   * current.
   */
  override fun addAd(adData: AdDataForModules) {
    // this is the method for dynamic adding
    notifyEvent(AdManagerEvent(AdEvent.Type.Other.AdAdded, this, adData))
  }

  /**
   * If the ad is already present (the first match by id), the HTML is attached now and AdUpdated
   * is sent. The map keeps it either way for a later insertAd.
   */
  fun addCompanion(adId: String, htmlData: String) {
    companions[adId] = htmlData
    adsList.firstOrNull { it.id == adId }?.let {
      it.addAdCompanion(htmlData)
      notifyEvent(AdEventData(AdEvent.Type.State.AdUpdated, it))
    }
  }

  fun addModuleListener(listener: AdManagerModuleListener) {
    adManagerModuleListeners.add(WeakReference(listener))
  }

  fun getCurrentAdDuration(): Double {
    if (currentAdIndex == -1) {
      return 0.0
    }
    // A stored duration wins, then the ad's duration, then 0.0. For example, a null entry with an
    // ad duration of 15.0 gives 15.0.
    return if (durations[currentAdIndex] != null) durations[currentAdIndex]!! else (adsList[currentAdIndex]).duration
      ?: 0.0
  }

  /** Notifies the listeners of the current ad's state and reports its trackings. */
  fun reportCurrentState() {
    // Indexes the lists directly, so the caller must ensure currentAdIndex is not -1. skipAd,
    // onResume and onPause check this first.
    val adState = adStateList[currentAdIndex]
    val flag = flags[currentAdIndex]
    val ad = adsList[currentAdIndex]
    val duration = getCurrentAdDuration()
    notifyEvent(eventData = AdEventData(adState, ad))
    impressionsAndTrackingsReporting.reportTrackings(
      adManager = this,
      ad = ad,
      duration = duration,
      eventType = adState,
      disabledExternalCommunication = flag
    )
  }

  /**
   * Turns the playhead into a fraction of the duration, snapping to 1.0 within 0.3 s of the end.
   * With a 30 s ad, 15.0 gives 0.5 and 29.8 gives 1.0. A zero duration is skipped, which avoids
   * dividing by zero.
   */
  override fun checkCurrentAdQuartiles(playHead: Double) {
    if (currentAdIndex == -1) {
      return
    }

    val duration: Double = getCurrentAdDuration()
    if (duration > 0) {
      val progress =
        if (abs(playHead - duration) < 0.3) {
          // we are close to the end anyway
          1.0
        } else {
          playHead / duration
        }
      // progressTracker returns the positions that have newly become reached, or null when there
      // are none, and each one is then notified and tracked.
      val positions = progressTracker.playHeadChanged(progress)
      positions?.let {
        notifyPositions(it)
      }
    }
  }

  override fun checkVolume() {
    // Explicitly calls the default checkVolume from PlaybackMonitor.Listener.
    super<PlaybackMonitor.Listener>.checkVolume()
  }

  /**
   * An unfinished ad is completed first, so listeners get DidFinishPlaying and Completed before
   * AllAdsCompleted. adsList and ads are left in place until the next activate.
   */
  internal fun deactivate() {
    if (currentAdIndex != -1) {
      if (adStateList[currentAdIndex] != AdEvent.Type.State.Completed) {
        completeCurrentAd()
      }
    }

    currentAdIndex = -1
    adsInserted = 0
    adStateList.clear()
    startedFlags.clear()
    durations.clear()
    flags.clear()
    companions.clear()
    continuousPlay?.stopMonitoring()
    impressionsAndTrackingsReporting.cleanup()
    progressTracker.cleanup()
    // Unsubscribing clears listeningToAdPlayer, so callbacks that still arrive are dropped by the
    // guards in the listener methods.
    adPlayer?.removeListener(this)
    listeningToAdPlayer = false
    adPlayer = null
    val event = AdEventData(AdEvent.Type.State.AllAdsCompleted, null)
    notifyEvent(event)
  }

  override fun getAnalyticsCustomData(): AnalyticsCustomData? {
    return analyticsLifecycle?.customData
  }

  override fun getCurrentTime(): Double {
    return adPlayer?.currentTime ?: 0.0
  }

  internal fun getCurrentMacroContext(): MacroContext {
    val appState: Double? = adPlayer?.currentTime
    // The player time goes to contentTime when no ad is playing (none current, or the current one
    // Completed), and to position otherwise. Exactly one of the two is set.
    val contentTime: Double? =
      if (currentAdIndex == -1 || adStateList[currentAdIndex] == AdEvent.Type.State.Completed) {
        adPlayer?.currentTime
      } else {
        null
      }
    val position: Double? =
      if (currentAdIndex == -1 || adStateList[currentAdIndex] == AdEvent.Type.State.Completed) {
        null
      } else {
        adPlayer?.currentTime
      }
    val adURL =
      if (currentAdIndex != -1) {
        adsList[currentAdIndex].mediaUrlString
      } else {
        null
      }
    val segmentsOpw =
      if (currentAdIndex != -1) {
        adsList[currentAdIndex].inlineAd?.inLine?.adServingId
      } else {
        null
      }

    // Capabilities, state and ad type come from the ad player while an ad is current. Otherwise
    // they come from the integrator's content player.
    val capabilities =
      if (currentAdIndex != -1) {
        adPlayer?.playerCapabilities
      } else {
        AdSDK.integratorContext?.contentPlayer?.playerCapabilities
      }
    val status =
      if (currentAdIndex != -1) {
        adPlayer?.playerState
      } else {
        AdSDK.integratorContext?.contentPlayer?.playerState
      }

    val adType =
      if (currentAdIndex != -1) {
        adsList[currentAdIndex].apparentAdType()
      } else {
        AdSDK.integratorContext?.adType
      }
    val clientUA: String? = MacroPlaceholder.getClientUA(adPlayer)

    val newMacroContext =
      MacroContext(
        appState = appState,
        contentTime = contentTime,
        consecutiveAds = adsInserted,
        adType = adType,
        clientUA = clientUA,
        serverBehavior = ServerSide.SERVER_ON_BEHALF_OF_A_CLIENT,
        capabilities = capabilities,
        status = status,
        position = position,
        adURL = adURL,
        segmentsOPW = segmentsOpw
      )

    // Works on a deep copy, so updateContext does not change the shared macroContext. A fresh
    // MacroContext is used when there is nothing to copy.
    val currentMacroContext = Utils.deepCopy(macroContext) ?: MacroContext()
    currentMacroContext.updateContext(newMacroContext)

    return currentMacroContext
  }

  /**
   * Replaces the custom data but keeps the existing lifecycle id, so events stay grouped under the
   * same lifecycle.
   */
  override fun setAnalyticsCustomData(data: AnalyticsCustomData?) {
    if (analyticsLifecycle != null) {
      analyticsLifecycle =
        AnalyticsLifecycle(
          data,
          analyticsLifecycle!!.id
        )
    } else {
      analyticsLifecycle = AnalyticsLifecycle(data)
    }
  }

  /**
   * An ad that never started is marked NotUsed rather than DidSkip. The index does not move, so
   * the skipped ad stays current until the next insertAd or deactivate.
   */
  override fun skipAd() {
    if (currentAdIndex == -1) {
      return
    }
    if (startedFlags[currentAdIndex]) {
      adStateList[currentAdIndex] = AdEvent.Type.State.DidSkip
    } else {
      adStateList[currentAdIndex] = AdEvent.Type.State.NotUsed
    }
    // The monitor is checked before and after recording stops, and then the skip state and its
    // trackings are reported.
    continuousPlay?.checkNow()
    continuousPlay?.stopRecordingContinuousPlay()
    continuousPlay?.checkNow()
    reportCurrentState()
  }

  /**
   * timeOfMapReceival is in SystemClock.uptimeMillis units. Each event's delay is now minus that
   * value, so an ad received at 10000 and announced at 10250 carries 250. A null value gives 0.
   */
  internal fun insertAd(
    ad: AdDataForModules,
    duration: Double?,
    timeOfMapReceival: Long?,
    disabledExternalCommunication: Boolean
  ) {
    // Forcing completion here means listeners always see the previous ad end before the new one
    // begins.
    if (currentAdIndex != -1 && adStateList[currentAdIndex] != AdEvent.Type.State.Completed) {
      // the previous ad is not completed yet, so we force a completion
      completeCurrentAd()
    }

    // attach companions received before the ad was inserted
    ad.id?.let { id ->
      companions[id]?.let {
        ad.addAdCompanion(it)
      }
    }

    if (ad.adFormat == AdFormat.NORMAL) {
      val updatedAds = ads.toMutableList()
      updatedAds.add(ad)
      ads = updatedAds.toList()
    }
    adsList.add(ad)
    // Goes from -1 to 0 on the first ad, and always points at the ad just appended.
    currentAdIndex++
    muted = (adPlayer?.volume == 0f)
    adsInserted++
    adStateList.add(AdEvent.Type.State.Initialized)
    startedFlags.add(false)
    durations.add(duration)
    flags.add(disabledExternalCommunication)
    // The delay is recomputed before each event, so it grows across Initialized, PreparingForPlay
    // and ReadyForPlay.
    var extraData = mapOf(
      AdEvent.ExtraAdDataKeys.EVENT_DELAY_KEY.rawValue to
        (if (timeOfMapReceival != null) SystemClock.uptimeMillis() - timeOfMapReceival else 0L)
    )
    notifyEvent(
      eventData = AdEventData(
        eventType = adStateList[currentAdIndex],
        ad = adsList[currentAdIndex],
        extraData = extraData
      )
    )
    // Monitor and trackers are reset before the new ad so that positions and impressions from the
    // previous ad do not carry over.
    continuousPlay?.resetContinuousPlay()
    impressionsAndTrackingsReporting.cleanup()
    progressTracker.cleanup()
    adStateList[currentAdIndex] = AdEvent.Type.State.PreparingForPlay
    extraData = mapOf(
      AdEvent.ExtraAdDataKeys.EVENT_DELAY_KEY.rawValue to
        (if (timeOfMapReceival != null) SystemClock.uptimeMillis() - timeOfMapReceival else 0L)
    )
    notifyEvent(
      eventData = AdEventData(
        eventType = adStateList[currentAdIndex],
        ad = adsList[currentAdIndex],
        extraData = extraData
      )
    )
    extraData = mapOf(
      AdEvent.ExtraAdDataKeys.EVENT_DELAY_KEY.rawValue to
        (if (timeOfMapReceival != null) SystemClock.uptimeMillis() - timeOfMapReceival else 0L)
    )
    adStateList[currentAdIndex] = AdEvent.Type.State.ReadyForPlay
    notifyEvent(
      eventData = AdEventData(
        eventType = adStateList[currentAdIndex],
        ad = adsList[currentAdIndex],
        extraData = extraData
      )
    )
    progressTracker.newPositionReached(AdEvent.Type.Position.Loaded)?.let {
      notifyPositions(it)
    }
    adStateList[currentAdIndex] = AdEvent.Type.State.DidStartPlaying
    startedFlags[currentAdIndex] = true
    // When no duration was supplied, the player's current duration is stored. The progress
    // positions are then built from the resolved value.
    if (durations[currentAdIndex] == null) {
      durations[currentAdIndex] = adPlayer?.duration
    }

    progressTracker.addProgressPositions(adsList[currentAdIndex], getCurrentAdDuration())

    val effectiveDelay: Long =
      if (timeOfMapReceival != null) SystemClock.uptimeMillis() - timeOfMapReceival else 0L
    // The same delay, converted to seconds, becomes the start offset for recording continuous
    // play.
    continuousPlay?.startRecordingContinuousPlay(effectiveDelay.toSecondsTimestamp())

    extraData = mapOf(
      AdEvent.ExtraAdDataKeys.EVENT_DELAY_KEY.rawValue to effectiveDelay
    )
    notifyEvent(
      eventData = AdEventData(
        eventType = AdEvent.Type.State.DidStartPlaying,
        ad = adsList[currentAdIndex],
        extraData = extraData
      )
    )

    continuousPlay?.checkNow()
    // Impressions go out last, after DidStartPlaying has been sent and the monitor checked.
    impressionsAndTrackingsReporting.reportImpressions(
      adManager = this,
      ad = adsList[currentAdIndex],
      disabledExternalCommunication = flags[currentAdIndex]
    )
  }

  /**
   * DidFinishPlaying is sent only for an ad that started, and Completed is always sent. With no
   * current ad nothing happens.
   */
  fun completeCurrentAd() {
    if (currentAdIndex != -1) {
      continuousPlay?.checkNow()
      continuousPlay?.stopRecordingContinuousPlay()
      continuousPlay?.checkNow()
      if (startedFlags[currentAdIndex]) {
        updateState(AdEvent.Type.State.DidFinishPlaying)
      }
      updateState(AdEvent.Type.State.Completed)
    }
  }

  /**
   * The bounds check makes this a no-op with no current ad. Unlike reportCurrentState, it sends
   * only the event and reports no trackings.
   */
  fun updateState(state: AdEvent.Type.State) {
    if (currentAdIndex < 0 || currentAdIndex > adsList.size - 1) {
      return
    }
    adStateList[currentAdIndex] = state
    if (state == AdEvent.Type.State.DidStartPlaying) {
      startedFlags[currentAdIndex] = true
    }
    val adEvent = AdEventData(
      eventType = state,
      ad = adsList[currentAdIndex]
    )
    notifyEvent(adEvent)
  }

  /**
   * The base listener is called first, then the module listeners in HashSet order, skipping
   * collected references. WeakReference compares by identity, so adding one listener twice calls
   * it twice.
   */
  fun notifyEvent(eventData: AdEvent) {
    adBaseManagerListener?.get()?.onEventReceived(
      adBaseManager = this,
      adEvent = eventData
    )
    adManagerModuleListeners.forEach {
      it.get()?.onEventReceived(this, eventData)
    }
  }

  fun notifyModuleEvent(eventData: ModuleEvent) {
    adManagerModuleListeners.forEach {
      it.get()?.onModuleEventReceived(this, eventData)
    }
  }

  /**
   * Each position gets an event and a tracking report for the current ad, so currentAdIndex must
   * be valid.
   */
  fun notifyPositions(positions: List<AdEvent.Type.Position>) {
    positions.forEach { position ->
      val eventData = AdEventData(
        eventType = position,
        ad = adsList[currentAdIndex]
      )
      notifyEvent(eventData)
      impressionsAndTrackingsReporting.reportTrackings(
        adManager = this,
        ad = adsList[currentAdIndex],
        duration = getCurrentAdDuration(),
        eventType = position,
        disabledExternalCommunication = flags[currentAdIndex]
      )
    }
  }

  /**
   * The message falls back from the player text to the VAST description to "Unknown error". The
   * analytics event is logged even with no current ad, its message cut to 200 characters and its
   * VAST code defaulting to GENERAL_LINEAR_ERROR.
   */
  private fun notifyError(error: String?, vastErrorCode: VASTErrorCode?) {
    val errorMsg = error ?: vastErrorCode?.errorDescription() ?: "Unknown error"
    val ad = adsList.getOrNull(currentAdIndex)

    val eventParams = mutableMapOf<String, Any>().apply {
      putAll(
        AnalyticsUtils.defaultAnalyticsParams(
          adBaseManager = this@AdBreakManager,
          ad = ad,
          adBaseManagerError = null
        )
      )
      put("error", SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString())
      put("errorMessage", errorMsg.take(200))
      put("vastError", (vastErrorCode ?: VASTErrorCode.GENERAL_LINEAR_ERROR).toInt().toString())
    }

    val analyticsCustomParams = analyticsLifecycle?.customData?.params
    val analyticsEvent = AnalyticsEvent(
      name = "ad-manager-error",
      namespace = "ADREN",
      level = AnalyticsCollector.Level.ERROR,
      customParams = eventParams,
      parentParams = analyticsCustomParams?.toMutableMap()
    )
    AdSDK.analytics?.log(analyticsEvent)

    // Error trackings and the listeners' error callbacks happen only when an ad is current. The
    // event type is derived from the player's state.
    if (currentAdIndex != -1) {
      val currentAd = adsList[currentAdIndex]
      impressionsAndTrackingsReporting.reportErrors(
        adManager = this,
        ad = currentAd,
        code = vastErrorCode,
        flags[currentAdIndex]
      )
      val currentError = Error(errorMsg)

      val errorEvent =
        AdEventData(UtilsPhone.getErrorEventTypeFromPlayer(adPlayer), currentAd)
      adBaseManagerListener?.get()?.onEventErrorReceived(
        adBaseManager = this,
        adEvent = errorEvent,
        error = currentError
      )

      adManagerModuleListeners.forEach {
        it.get()?.onEventErrorReceived(this, errorEvent, currentError)
      }
    }
  }

  /**
   * VolumeChanged is always sent, with a null ad when none is current. Mute tracking fires only on
   * a transition: muted true then 0.5 sends UNMUTE, and a further 0.7 sends nothing.
   */
  private fun sendEventsForCurrentVolume(newVolume: Float) {
    val disabledExternalCommunication = flags.getOrNull(currentAdIndex) ?: false

    val ad = if (currentAdIndex == -1) null else adsList[currentAdIndex]

    notifyEvent(
      AdManagerEvent(
        AdEvent.Type.Other.VolumeChanged,
        this,
        ad,
        mapOf(AdEvent.ExtraAdDataKeys.EVENT_VOLUME_KEY.rawValue to newVolume)
      )
    )

    if (ad != null) {
      when {
        muted == true && newVolume > 0f -> {
          muted = false
          impressionsAndTrackingsReporting.reportTrackings(
            this,
            ad,
            getCurrentAdDuration(),
            Tracking.EventType.UNMUTE,
            Tracking.MetricType.LINEAR_AD_METRIC,
            disabledExternalCommunication = disabledExternalCommunication
          )
        }
        muted == false && newVolume == 0f -> {
          muted = true
          impressionsAndTrackingsReporting.reportTrackings(
            this,
            ad,
            getCurrentAdDuration(),
            Tracking.EventType.MUTE,
            Tracking.MetricType.LINEAR_AD_METRIC,
            disabledExternalCommunication = disabledExternalCommunication
          )
        }
        else -> Unit
      }
    }
  }

  ///// AdPlayer listener methods

  override fun onPlay() {
  }

  /**
   * Like the other player callbacks, this runs through UtilsPhone.runIfOnMainThread and returns
   * early when not subscribed or when no ad is current. The monitor starts buffering only after
   * the event has gone out.
   */
  override fun onBuffering() {
    UtilsPhone.runIfOnMainThread {
      if (!listeningToAdPlayer || currentAdIndex == -1) {
        return@runIfOnMainThread
      }
      adStateList[currentAdIndex] = AdEvent.Type.State.WillStartBuffering
      continuousPlay?.checkNow()
      notifyEvent(
        AdEventData(
          adStateList[currentAdIndex],
          adsList[currentAdIndex]
        )
      )
      continuousPlay?.startBuffering()
    }
  }

  /**
   * Errors are forwarded even with no current ad. notifyError then only logs analytics.
   */
  override fun onError(error: String) {
    UtilsPhone.runIfOnMainThread {
      if (!listeningToAdPlayer) {
        return@runIfOnMainThread
      }
      notifyError(error, null)
    }
  }

  /**
   * Buffering is stopped before the resume state is reported, and the monitor is checked
   * afterwards.
   */
  override fun onResume() {
    UtilsPhone.runIfOnMainThread {
      if (!listeningToAdPlayer || currentAdIndex == -1) {
        return@runIfOnMainThread
      }

      adStateList[currentAdIndex] = AdEvent.Type.State.DidResumePlaying

      continuousPlay?.stopBuffering()

      reportCurrentState()

      continuousPlay?.checkNow()
    }
  }

  /**
   * For the monitor a pause counts as buffering, so it is checked before and after the pause
   * starts.
   */
  override fun onPause() {
    UtilsPhone.runIfOnMainThread {
      if (!listeningToAdPlayer || currentAdIndex == -1) {
        return@runIfOnMainThread
      }
      adStateList[currentAdIndex] = AdEvent.Type.State.DidPausePlaying
      continuousPlay?.checkNow()
      continuousPlay?.startBuffering()
      continuousPlay?.checkNow()

      reportCurrentState()
    }
  }

  override fun onSeekToTrackEnd(trackIndex: Int) {
  }

  /**
   * Loading and loading finished only start and stop buffering in the monitor; they change no ad
   * state.
   */
  override fun onLoading(loaded: Int?) {
    UtilsPhone.runIfOnMainThread {
      if (!listeningToAdPlayer || currentAdIndex == -1) {
        return@runIfOnMainThread
      }

      continuousPlay?.startBuffering()
    }
  }

  override fun onLoadingFinished(loaded: Int?) {
    UtilsPhone.runIfOnMainThread {
      if (!listeningToAdPlayer || currentAdIndex == -1) {
        return@runIfOnMainThread
      }
      continuousPlay?.stopBuffering()
    }
  }

  override fun onTrackChanged(trackIndex: Int) {
    super.onTrackChanged(trackIndex)
  }

  override fun onBufferingFinished() {
    UtilsPhone.runIfOnMainThread {
      if (!listeningToAdPlayer || currentAdIndex == -1) return@runIfOnMainThread

      adStateList[currentAdIndex] = AdEvent.Type.State.DidFinishBuffering
      continuousPlay?.stopBuffering()

      notifyEvent(
        AdEventData(
          adStateList[currentAdIndex],
          adsList[currentAdIndex]
        )
      )
      continuousPlay?.checkNow()
    }
  }

  /**
   * There is no subscription guard here, so a volume change after deactivate still sends
   * VolumeChanged with a null ad.
   */
  override fun onVolumeChanged(newVolume: Float) {
    UtilsPhone.runIfOnMainThread {
      super.onVolumeChanged(newVolume)
      sendEventsForCurrentVolume(newVolume)
    }
  }

  override fun onVideoSizeChanged(
    player: AdPlayer,
    trackIndex: Int,
    newSize: Int
  ) {
    super.onVideoSizeChanged(player, trackIndex, newSize)
  }

  override fun onMetadata(metadataList: List<AdPlayer.MetadataItem>) {
    super.onMetadata(metadataList)
  }

  /**
   * Only the subscription is checked. completeCurrentAd itself ignores the call when no ad is
   * current.
   */
  override fun onEnded() {
    UtilsPhone.runIfOnMainThread {
      if (!listeningToAdPlayer) {
        return@runIfOnMainThread
      }
      this@AdBreakManager.completeCurrentAd()
    }
  }
}
