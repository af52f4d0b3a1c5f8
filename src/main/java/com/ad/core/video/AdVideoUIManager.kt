package com.ad.core.video

import android.view.View
import com.obleno.common.video.AdVideoState
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A singleton that handles video UI related events.
 */
object AdVideoUIManager {
    // Non-orphaning map of all the video views.
    internal val videoViewIdToVideoViewMapping: MutableMap<Int, WeakReference<AdVideoView>> = LinkedHashMap()

    // Weakly held listeners for video UI related events.
    internal val listenerList = CopyOnWriteArrayList<WeakReference<AdVideoUIListener>>()

    // Removes cleared listeners.
    internal fun removeClearedListeners() {
        for(listenerRef in listenerList){
            if(listenerRef.get() == null) {
                // Removing while iterating is allowed because CopyOnWriteArrayList iterates over a
                // snapshot; a plain ArrayList would throw ConcurrentModificationException here.
                listenerList.remove(listenerRef)
            }
        }
    }

    /**
     * Adds a listener to listen for video UI related events.
     *
     * @param listener Video UI listener.
     */
    fun addListener(listener: AdVideoUIListener) {
        // Pruning first keeps dead references from accumulating each time a listener is added.
        removeClearedListeners()
        for(listenerRef in listenerList){
            // Duplicate check compares the live referents, since distinct WeakReference wrappers
            // of one listener are never equal to each other.
            if(listenerRef.get() == listener) return
        }

        // Only a weak reference is kept, so a listener held nowhere else can be collected and
        // silently stop receiving events.
        listenerList.add(WeakReference(listener))
    }

    // Clears all listeners and video views.
    internal fun cleanup() {
        // Both collections are emptied; listeners must call addListener again after this.
        videoViewIdToVideoViewMapping.clear()
        listenerList.clear()
    }

    // Notifies videoUIListeners of a video state change.
    internal fun didChangeVideoState(videoViewId: Int, newState: AdVideoState) {
        // Iterates a snapshot, so a listener that adds or removes listeners during the callback
        // does not affect this dispatch.
        for(listenerRef in listenerList){
            // Cleared references are skipped rather than removed; pruning happens only in
            // addListener and removeListener.
            listenerRef.get()?.onVideoStateChanged(videoViewId, newState)
        }
    }

    // Notifies videoUIListeners of a video click through.
    internal fun didPerformVideoClickThrough(videoViewId: Int) {
        for(listenerRef in listenerList){
            listenerRef.get()?.onVideoClickThrough(videoViewId)
        }
    }

    // Notifies videoUIListeners of a registered friendly obstruction.
    internal fun didRegisterFriendlyObstruction(
        videoViewId: Int,
        friendlyObstruction: AdVideoFriendlyObstruction
    ) {
        for(listenerRef in listenerList){
            listenerRef.get()?.onRegisterFriendlyObstruction(videoViewId, friendlyObstruction)
        }
    }

    // Notifies videoUIListeners when a surface view has been set.
    internal fun didSetSurface(view: View, adVideoView: AdVideoView) {
        // Unlike the other notifications, this passes the view itself rather than its id.
        for(listenerRef in listenerList){
            listenerRef.get()?.onSetSurface(view, adVideoView)
        }
    }

    // Notifies videoUIListeners when all friendly obstructions have been unregistered.
    internal fun didUnregisterAllFriendlyObstruction(videoViewId: Int) {
        for(listenerRef in listenerList){
            listenerRef.get()?.onUnregisterAllFriendlyObstruction(videoViewId)
        }
    }

    // Notifies videoUIListeners of an unregistered friendly obstruction.
    internal fun didUnregisterFriendlyObstruction(
        videoViewId: Int,
        friendlyObstruction: AdVideoFriendlyObstruction
    ) {
        for(listenerRef in listenerList){
            listenerRef.get()?.onUnregisterFriendlyObstruction(videoViewId, friendlyObstruction)
        }
    }

    // Returns the `AdVideoView` with video view id `videoViewId`.
    fun getVideoView(videoViewId: Int): AdVideoView? =
        videoViewIdToVideoViewMapping[videoViewId]?.get()

    // Adds the `AdVideoView` to video views.
    internal fun registerVideoView(adVideoView: AdVideoView) {
        // A later view with the same videoViewId replaces the earlier entry, and the map holds
        // views weakly, so a collected view leaves a stale entry until unregistered.
        videoViewIdToVideoViewMapping[adVideoView.videoViewId] = WeakReference(adVideoView)
    }

    /**
     * Removes a listener from the video UI manager.
     *
     * @param listener Video UI listener.
     */
    fun removeListener(listener: AdVideoUIListener) {
        removeClearedListeners()
        for(listenerRef in listenerList){
            // Every matching entry is removed, though addListener never stores a listener twice.
            if(listenerRef.get() == listener) listenerList.remove(listenerRef)
        }
    }

    // Removes the `AdVideoView` from video views.
    internal fun unregisterVideoView(adVideoView: AdVideoView) {
        // Removes by id alone, so unregistering an older view also drops a newer view registered
        // under the same id.
        videoViewIdToVideoViewMapping.remove(adVideoView.videoViewId)
    }

    /**
     * A protocol that receives events when video UI related events happen.
     */
    interface AdVideoUIListener {
        /**
         * Called when a video state is changed.
         *
         * @param videoViewId Video view id.
         * @param videoState Video state.
         */
        fun onVideoStateChanged(videoViewId: Int, videoState: AdVideoState)

        /**
         * Called when a video click through happens.
         *
         * @param videoViewId Video view id.
         */
        fun onVideoClickThrough(videoViewId: Int)

        /**
         * Called when a friendly obstruction is registered.
         *
         * @param videoViewId Video view id.
         * @param adVideoFriendlyObstruction Friendly obstruction.
         */
        fun onRegisterFriendlyObstruction(
            videoViewId: Int,
            adVideoFriendlyObstruction: AdVideoFriendlyObstruction
        )

        /**
         * Called when a surface view is set on an ad video view.
         *
         * @param view Surface view.
         * @param adVideoView Ad video view instance.
         */
        fun onSetSurface(view: View, adVideoView: AdVideoView)

        /**
         * Called when all friendly obstructions of a video view are unregistered.
         *
         * @param videoViewId Video view id.
         */
        fun onUnregisterAllFriendlyObstruction(videoViewId: Int)

        /**
         * Called when a friendly obstruction is unregistered.
         *
         * @param videoViewId Video view id.
         * @param adVideoFriendlyObstruction Friendly obstruction.
         */
        fun onUnregisterFriendlyObstruction(
            videoViewId: Int,
            adVideoFriendlyObstruction: AdVideoFriendlyObstruction
        )
    }
}
