/*
 * Holds one tracking entry's value, event name and offset as raw strings, and converts the last
 * two only when asked. eventType matches the event name, ignoring case, against each EventType
 * constant's string form. offsetType tries the offset first as a duration and then as a
 * percentage. Each call redoes the lookup or parsing, so changes to event or offset show up at
 * once.
 */
package com.ad.core.adFetcher.model

import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.ad.core.utils.common.extension.parseToPercentInDouble

data class Tracking(
    var value: String = "",
    var event: String? = null,
    var offset: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface {

    /**
     * The parsed offset: Time when the offset string parses as a duration, and Percent when it
     * parses only as a percentage.
     */
    sealed class OffsetType(var value: Double) {

        class Time(value: Double) : OffsetType(value)

        class Percent(value: Double) : OffsetType(value)
    }

    /**
     * Pairs each metric kind with its raw string form.
     */
    enum class MetricType(val rawValue: String) {
        LINEAR_AD_METRIC("linear"),
        NONLINEAR_AD_METRIC("nonLinear"),
        COMPANION_AD_METRIC("companion")
    }

    enum class EventType {
        UNKNOWN,
        MUTE,
        UNMUTE,
        PAUSE,
        RESUME,
        REWIND,
        SKIP,
        PLAYER_EXPAND,
        PLAYER_COLLAPSE,
        NOT_USED,
        LOADED,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE,
        PROGRESS,
        CLOSE_LINEAR,
        CREATIVE_VIEW,
        ACCEPT_INVITATION,
        AD_EXPAND,
        AD_COLLAPSE,
        MINIMIZE,
        CLOSE,
        OVERLAY_VIEW_DURATION,
        OTHER_AD_INTERACTION;

        /**
         * Gives the camel-case text eventType compares against. Because the when is exhaustive, a
         * new constant will not compile until it gets a mapping here.
         */
        fun toStringValue(): String {
            return when (this) {
                UNKNOWN -> "unknown"
                MUTE -> "mute"
                UNMUTE -> "unmute"
                PAUSE -> "pause"
                RESUME -> "resume"
                REWIND -> "rewind"
                SKIP -> "skip"
                PLAYER_EXPAND -> "playerExpand"
                PLAYER_COLLAPSE -> "playerCollapse"
                NOT_USED -> "notUsed"
                LOADED -> "loaded"
                START -> "start"
                FIRST_QUARTILE -> "firstQuartile"
                MIDPOINT -> "midpoint"
                THIRD_QUARTILE -> "thirdQuartile"
                COMPLETE -> "complete"
                PROGRESS -> "progress"
                CLOSE_LINEAR -> "closeLinear"
                CREATIVE_VIEW -> "creativeView"
                ACCEPT_INVITATION -> "acceptInvitation"
                AD_EXPAND -> "adExpand"
                AD_COLLAPSE -> "adCollapse"
                MINIMIZE -> "minimize"
                CLOSE -> "close"
                OVERLAY_VIEW_DURATION -> "overlayViewDuration"
                OTHER_AD_INTERACTION -> "otherAdInteraction"
            }
        }
    }

    /**
     * Returns null when event is null or matches no constant, so "FirstQuartile" gives
     * FIRST_QUARTILE but an unlisted name gives null. UNKNOWN is returned only for the literal
     * "unknown".
     */
    fun eventType(): EventType? {
        return event?.let { event ->
            EventType.values().firstOrNull { it.toStringValue().equals(event, true) }
        }
    }

    /**
     * Duration parsing wins, so a string both helpers accept becomes Time. Null comes back when
     * offset is null or neither parse succeeds.
     */
    fun offsetType(): OffsetType? {
        return offset?.let {
            val intValue = it.parseToDurationInDouble()
            if (intValue != null) {
                OffsetType.Time(intValue)
            } else {
                val percentValue = it.parseToPercentInDouble()
                if (percentValue != null) OffsetType.Percent(percentValue) else null
            }
        }
    }
}
