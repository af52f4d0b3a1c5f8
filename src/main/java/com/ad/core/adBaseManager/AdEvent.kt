package com.ad.core.adBaseManager

/**
 * An event of an ad break: a state change of an ad, a position it reached, or another event, with
 * the ad it concerns, extra data (keys of ExtraAdDataKeys) and the error of an error event.
 */
interface AdEvent {
    val type: Type
    val ad: AdData?
    val extraAdData: Map<String, Any>?
    val error: Error?

    sealed class Type {

        sealed class State : Type() {
            object Unknown : State()
            object Initialized : State()
            object FirstAdWillInitialize : State()
            object PreparingForPlay : State()
            object ReadyForPlay : State()
            object WillStartBuffering : State()
            object DidFinishBuffering : State()
            object DidStartPlaying : State()
            object DidPausePlaying : State()
            object DidResumePlaying : State()
            object DidFinishPlaying : State()
            object DidSkip : State()
            object Completed : State()
            object NotUsed : State()
            object Failed : State()
            object PlaybackError : State()
            /**
             * The companion manager handles this like DidStartPlaying when the ad object differs.
             */
            object AdUpdated : State()
            /**
             * Ends the break. The companion manager clears the companion after the extra exposure
             * time.
             */
            object AllAdsCompleted : State()
        }

        // Mapped to VAST tracking events by ImpressionsAndTrackingsReporting.trackingEventType.
        sealed class Position : Type() {
            object Loaded : Position()
            object Start : Position()
            object FirstQuartile : Position()
            object Midpoint : Position()
            object ThirdQuartile : Position()
            object Complete : Position()
        }

        sealed class Other : Type() {
            object Prepare : Other()
            object AdAdded : Other()
            object AdRemoved : Other()
            object EmptyAd : Other()
            object VolumeChanged : Other()
            object Error : Other()
        }

        // Names the type by its object's simple class name, for example "Midpoint" for
        // Position.Midpoint.
        override fun toString(): String = javaClass.simpleName
    }

    /**
     * extraAdData is keyed by rawValue, such as "volume", not by the enum names.
     */
    enum class ExtraAdDataKeys(val rawValue: String) {
        EVENT_VOLUME_KEY("volume"),
        EVENT_NO_AD_URL_KEY("noAdUrl"),
        EVENT_DELAY_KEY("delay")
    }
}
