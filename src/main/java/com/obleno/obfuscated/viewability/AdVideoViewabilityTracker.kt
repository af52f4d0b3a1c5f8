/*
 * Links one ad video view to a viewability session. At construction it registers itself with
 * AdVideoUIManager, and every UI callback is filtered to the single videoViewId carried in the
 * tracker data. Matching surfaces, friendly obstructions, clicks and state changes are forwarded
 * to adSession or mediaEvents. Player state changes run on coroutineScope: they are queued before
 * the session starts, forwarded only when they differ from the last known state while it is
 * active, and dropped afterwards. The friendlyObstructions list mirrors what has been passed to
 * adSession, and shutDown removes the listener again.
 */
package com.obleno.obfuscated.viewability

import android.view.View
import com.ad.core.video.AdVideoFriendlyObstruction
import com.ad.core.video.AdVideoFriendlyObstructionPurpose
import com.ad.core.video.AdVideoUIManager
import com.ad.core.video.AdVideoView
import com.obleno.common.log.DefaultLogger
import com.obleno.common.video.AdVideoState
import com.obleno.obfuscated.adsession.CreativeType
import com.obleno.obfuscated.adsession.FriendlyObstructionPurpose
import com.obleno.obfuscated.adsession.ImpressionType
import com.obleno.obfuscated.media.InteractionType
import com.obleno.obfuscated.media.PlayerState2
import com.obleno.obfuscated.tracker.CylalixTracker
import kotlinx.coroutines.launch
import omid.VerificationScriptResource
import cylalix.AdEventsFactory
import cylalix.AdSessionFactory
import cylalix.MediaEventsFactory
import cylalix.CylalixTrackerData

/**
 * Fixes the creative type to VIDEO and the impression type to BEGIN_TO_RENDER in the superclass,
 * and receives UI callbacks as an AdVideoListener.
 */
internal class AdVideoViewabilityTracker(
    verificationScriptResources: List<VerificationScriptResource>,
    cylalixAdSessionFactory: AdSessionFactory,
    cylalixAdEventsFactory: AdEventsFactory,
    cylalixVideoEventsFactory: MediaEventsFactory,
    cylalixVideoData: CylalixTrackerData,
) :
    CylalixTracker(
        cylalixAdSessionFactory,
        cylalixAdEventsFactory,
        cylalixVideoEventsFactory,
        verificationScriptResources,
        cylalixVideoData,
        CreativeType.VIDEO,
        ImpressionType.BEGIN_TO_RENDER
    ),
    AdVideoUIManager.AdVideoListener {

    init {
        // Registration happens during construction, so callbacks can arrive before onStartTracking
        // runs. shutDown undoes it.
        AdVideoUIManager.addListener(this)
    }

    /**
     * Null when the tracker data has no id. In that case every id-filtered callback below does
     * nothing.
     */
    private val videoViewId = cylalixVideoData.videoViewId

    /**
     * Set only in onStartTracking, when a surface or texture view is registered. While it is
     * false, onSetSurface may register the view.
     */
    private var isVideoViewRegistered = false

    /**
     * Looked up once at construction. If it is null, onStartTracking logs a start error instead of
     * registering a view.
     */
    private val adVideoView = videoViewId?.let { id -> AdVideoUIManager.getVideoView(id) }
    /**
     * Last state reported to the session, used to skip repeated playerStateChange calls. It starts
     * from the view's state at construction and may be null.
     */
    internal var currentVideoState: AdVideoState? = adVideoView?.state
    internal val friendlyObstructions: ArrayList<AdVideoFriendlyObstruction> = ArrayList()

    /**
     * Appends the view's list and then walks the whole local list. Every obstruction already held,
     * not only the newly added ones, is therefore passed to adSession again.
     */
    internal fun addFriendlyObstructions(adVideoView: AdVideoView) {
        friendlyObstructions.addAll(adVideoView.friendlyObstructionList)
        friendlyObstructions.forEach { friendlyObstruction ->
            adSession?.addFriendlyObstruction(
                friendlyObstruction.view,
                generateFriendlyObstructionPurpose(friendlyObstruction.purpose),
                friendlyObstruction.detailedReason
            )
        }
    }

    /**
     * Both state mappings are exhaustive when expressions over five values, so a new constant in
     * either enum will not compile until it is mapped here.
     */
    internal fun generateAdVideoStateFromPlayerState(playerState: PlayerState2) = when (playerState) {
        PlayerState2.MINIMIZED -> AdVideoState.MINIMIZED
        PlayerState2.COLLAPSED -> AdVideoState.COLLAPSED
        PlayerState2.NORMAL -> AdVideoState.NORMAL
        PlayerState2.EXPANDED -> AdVideoState.EXPANDED
        PlayerState2.FULLSCREEN -> AdVideoState.FULLSCREEN
    }

    internal fun generateFriendlyObstructionPurpose(obstructionPurpose: AdVideoFriendlyObstructionPurpose) =
        when (obstructionPurpose) {
            AdVideoFriendlyObstructionPurpose.VIDEO_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
            AdVideoFriendlyObstructionPurpose.CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
            AdVideoFriendlyObstructionPurpose.OTHER -> FriendlyObstructionPurpose.OTHER
            AdVideoFriendlyObstructionPurpose.NOT_VISIBLE -> FriendlyObstructionPurpose.NOT_VISIBLE
        }

    internal fun generatePlayerStateFromAdViewState(adVideoState: AdVideoState) = when (adVideoState) {
        AdVideoState.MINIMIZED -> PlayerState2.MINIMIZED
        AdVideoState.COLLAPSED -> PlayerState2.COLLAPSED
        AdVideoState.NORMAL -> PlayerState2.NORMAL
        AdVideoState.EXPANDED -> PlayerState2.EXPANDED
        AdVideoState.FULLSCREEN -> PlayerState2.FULLSCREEN
    }

    /**
     * Compares with ==, so the equals of AdVideoFriendlyObstruction decides what counts as already
     * registered.
     */
    internal fun isFriendlyObstructionRegistered(friendlyObstruction: AdVideoFriendlyObstruction): Boolean =
        friendlyObstructions.find { it == friendlyObstruction } != null

    /**
     * The checks run inside the launched coroutine, so the session status is read when the
     * coroutine runs, not when this method is called.
     */
    fun onPlayerStateChange(playerState: PlayerState2) {
        coroutineScope.launch {
            when {
                notStarted() -> {
                    DefaultLogger.i(
                        "CylalixTracker",
                        "processPlayerState(): Adding pending state $playerState since ad Session is NOT started yet"
                    )
                    this@AdVideoViewabilityTracker.pendingStates.add(playerState)
                }
                isSessionActive() -> {
                    // Example: if currentVideoState is NORMAL and playerState is NORMAL, nothing
                    // is sent. If playerState is FULLSCREEN, the event is sent and
                    // currentVideoState becomes FULLSCREEN. If currentVideoState is null, any
                    // state is forwarded.
                    if (currentVideoState?.let { generatePlayerStateFromAdViewState(it) } != playerState) {
                        DefaultLogger.i(
                            "CylalixTracker",
                            "processPlayerState(): Calling videoEvents.playerStateChange for $playerState (during active session)"
                        )
                        mediaEvents?.playerStateChange(playerState)
                        currentVideoState = generateAdVideoStateFromPlayerState(playerState)
                    }
                }
                else -> DefaultLogger.d("CylalixTracker", "Dropping PlayerState: $playerState as the ad session is finished")
            }
        }
    }

    override fun onRegisterFriendlyObstruction(viewId: Int, friendlyObstruction: AdVideoFriendlyObstruction) {
        // Ignores other views and obstructions already in the list, so the same obstruction
        // reaches adSession only once through this callback.
        if (videoViewId != null && viewId == videoViewId && !isFriendlyObstructionRegistered(friendlyObstruction)) {
            friendlyObstructions.add(friendlyObstruction)
            adSession?.addFriendlyObstruction(
                friendlyObstruction.view,
                generateFriendlyObstructionPurpose(friendlyObstruction.purpose),
                friendlyObstruction.detailedReason
            )
        }
    }

    override fun onSetSurface(view: View, adVideoView: AdVideoView) {
        // Acts only for this tracker's view, and only if onStartTracking has not already
        // registered a surface or texture view.
        if (!isVideoViewRegistered && videoViewId != null && adVideoView.videoViewId == videoViewId) {
            adSession?.registerAdView(view)
            addFriendlyObstructions(adVideoView)
        }
    }

    /**
     * Returns true immediately. The view registration and startTracking happen later, in the
     * launched coroutine.
     */
    override fun onStartTracking() = run {
        coroutineScope.launch {
            adVideoView?.let { videoView ->
                addFriendlyObstructions(videoView)
                // Falls back to the texture view when the video view has no surface view
                videoView.surfaceView?.let {
                    adSession?.registerAdView(it)
                    isVideoViewRegistered = true
                } ?: videoView.textureView?.let {
                    adSession?.registerAdView(it)
                    isVideoViewRegistered = true
                }
            } ?: logSessionStartError()

            // Called after any view registration in the same coroutine, and also when adVideoView
            // was null and only the error was logged.
            startTracking()
        }
        true
    }

    override fun onUnregisterAllFriendlyObstruction(viewId: Int) {
        if (videoViewId != null && viewId == videoViewId) {
            removeAllFriendlyObstructions()
        }
    }

    override fun onUnregisterFriendlyObstruction(viewId: Int, friendlyObstruction: AdVideoFriendlyObstruction) {
        if (videoViewId != null && viewId == videoViewId) {
            removeFriendlyObstruction(friendlyObstruction)
        }
    }

    override fun onVideoClickThrough(viewId: Int) {
        if (videoViewId != null && viewId == videoViewId) {
            // A click-through is reported as a CLICK user interaction.
            onUserInteraction(InteractionType.CLICK)
        }
    }

    override fun onVideoStateChanged(viewId: Int, newState: AdVideoState) {
        if (videoViewId != null && viewId == videoViewId) {
            // Goes through the same queue, forward or drop path as a direct onPlayerStateChange
            // call.
            onPlayerStateChange(generatePlayerStateFromAdViewState(newState))
        }
    }

    override fun shutDown() {
        // Shuts down the superclass first and only then stops listening for UI callbacks.
        super.shutDown()
        // Undoes the registration made in init once the session finishes.
        AdVideoUIManager.removeListener(this)
    }

    internal fun removeAllFriendlyObstructions() {
        // Clears the local list and the session's list together, so later duplicate checks match
        // what the session holds.
        friendlyObstructions.clear()
        adSession?.removeAllFriendlyObstructions()
    }

    internal fun removeFriendlyObstruction(friendlyObstruction: AdVideoFriendlyObstruction) {
        // Obstructions not in the local list are ignored, so adSession only receives removals for
        // views added through this tracker.
        if (friendlyObstructions.contains(friendlyObstruction)) {
            friendlyObstructions.remove(friendlyObstruction)
            adSession?.removeFriendlyObstruction(friendlyObstruction.view)
        }
    }
}
