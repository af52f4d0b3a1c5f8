package adplayback

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdDataForModules

/**
 * The positions an ad reaches in order (Loaded, Start, the quartiles, Complete): each position is
 * reported once, and a later position reports the earlier ones that were not reached yet.
 */
class TrackingPositions {

    private val order: List<AdEvent.Type.Position> = listOf(
        AdEvent.Type.Position.Loaded,
        AdEvent.Type.Position.Start,
        AdEvent.Type.Position.FirstQuartile,
        AdEvent.Type.Position.Midpoint,
        AdEvent.Type.Position.ThirdQuartile,
        AdEvent.Type.Position.Complete
    )

    /** The progress fraction at which each position after Loaded is reached. */
    private val fractions: Map<AdEvent.Type.Position, Double> = mapOf(
        AdEvent.Type.Position.Start to 0.0,
        AdEvent.Type.Position.FirstQuartile to 0.25,
        AdEvent.Type.Position.Midpoint to 0.5,
        AdEvent.Type.Position.ThirdQuartile to 0.75,
        AdEvent.Type.Position.Complete to 1.0
    )

    private var reached = 0
    private var progressEnabled = false

    fun cleanup() {
        reached = 0
        progressEnabled = false
    }

    /** The ad started playing: from now on the play head reports its positions. */
    fun addProgressPositions(ad: AdDataForModules?, duration: Double) {
        progressEnabled = true
    }

    /** [position] was reached: it and every earlier position not yet reported, or null. */
    fun newPositionReached(position: AdEvent.Type.Position): List<AdEvent.Type.Position>? {
        val index = order.indexOf(position)
        // A position already reported, or one not in the order (index -1), gives null.
        if (index < reached) return null
        // With Loaded reported (reached 1), Midpoint returns Start, FirstQuartile and Midpoint and
        // sets reached to 4.
        val result = order.subList(reached, index + 1).toList()
        reached = index + 1
        return result
    }

    /** The play head is at [progress] (0..1) of the ad: the positions newly reached, or null. */
    fun playHeadChanged(progress: Double): List<AdEvent.Type.Position>? {
        if (!progressEnabled) return null
        // Loaded has no fraction and never matches; progress 0.6 gives Midpoint, and a negative
        // progress gives -1 and so null.
        val last = order.indexOfLast { fractions[it]?.let { f -> progress >= f } ?: false }
        if (last < reached) return null
        return newPositionReached(order[last])
    }
}
