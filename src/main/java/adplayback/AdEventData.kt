package adplayback

import com.ad.core.adBaseManager.AdData
import com.ad.core.adBaseManager.AdEvent

/** An event of an ad break about one ad (or none). */
class AdEventData @JvmOverloads constructor(
    val eventType: AdEvent.Type,
    override val ad: AdData?,
    val extraData: Map<String, Any>? = null,
    override val error: Error? = null
) : AdEvent {
    /**
     * type and extraAdData pass the constructor values through unchanged.
     */
    override val type: AdEvent.Type get() = eventType
    override val extraAdData: Map<String, Any>? get() = extraData

    /**
     * Only the ad's id is printed, not the whole ad.
     */
    override fun toString(): String = "AdEventData(type=$type, ad=${ad?.id}, extraData=$extraData)"
}
