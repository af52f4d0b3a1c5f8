/*
 * Assembles a NonLinearAds model from an event stream. START_ELEMENT hands each NonLinear child to
 * NonLinearParser and each Tracking child to TrackingHandler. END closes nesting and, on the
 * NonLinearAds tag, checks validity and records the XML snippet. A trackingDepth counter shared by
 * START_ELEMENT and END decides which Tracking elements count, and encapsulatedValue returns null
 * once the element is judged invalid.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.NonLinearAds
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class NonLinearAdsParser : ElementParser<NonLinearAds?> {

    private var columnNumber: Int? = null
    /**
     * Starts true and is only ever cleared, at the NonLinearAds end tag.
     */
    private var valid: Boolean = true

    private val nonLinearAds: NonLinearAds = NonLinearAds()
    /**
     * Number of TrackingEvents tags currently open; raised on START_ELEMENT and lowered on END.
     */
    private var trackingDepth = 0

    override val encapsulatedValue: NonLinearAds?
        get() = if (valid) nonLinearAds else null

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            ParserEvent.START -> columnNumber = parser.columnNumber
            ParserEvent.TEXT -> {}
            ParserEvent.END -> {
                when (parser.name) {
                    TAG_TRACKING_EVENTS -> trackingDepth--
                    TAG_NON_LINEAR_ADS -> {
                        // This is a substring test on the route text. A route containing InLine
                        // with no parsed NonLinear children makes the element invalid, while a
                        // route without InLine stays valid even with an empty list.
                        if (route.contains("InLine")) {
                            if (nonLinearAds.nonLinearList
                                    .isNullOrEmpty()
                            ) {
                                valid = false
                            }
                        }
                        // xmlString is recorded even when the element was just marked invalid,
                        // though encapsulatedValue then hides it.
                        nonLinearAds.xmlString = obtainXmlString(
                            vastParser.xmlString, columnNumber, parser.columnNumber
                        )
                    }
                }
            }
            ParserEvent.START_ELEMENT -> when (parser.name) {
                "NonLinear" -> {
                    // NonLinear children are parsed at any depth, unlike Tracking. Those whose
                    // parser yields null are skipped without touching the list.
                    val nonLinearParser = vastParser.parseElement(
                        NonLinearParser::class.java, ParserContext.addTagToRoute(
                            route, TAG_NON_LINEAR_ADS
                        )
                    )
                    val nonLinear = nonLinearParser.encapsulatedValue
                    if (nonLinear != null) {
                        if (nonLinearAds.nonLinearList == null) {
                            nonLinearAds.nonLinearList = ArrayList()
                        }
                        val nonLinearList = nonLinearAds.nonLinearList
                        if (nonLinearList != null) {
                            nonLinearList.add(nonLinear)
                        }
                    }
                }
                TAG_TRACKING_EVENTS -> {
                    trackingDepth++
                    if (nonLinearAds.trackingEvents == null) {
                        nonLinearAds.trackingEvents = ArrayList()
                    }
                }
                // Only Tracking elements directly inside the outermost TrackingEvents are collected
                "Tracking" -> if (trackingDepth == 1) {
                    // Example: TrackingEvents nested inside TrackingEvents gives depth 2, so its
                    // Tracking children are skipped. The list exists here because reaching depth 1
                    // ran the TrackingEvents branch above.
                    val trackingHandler = vastParser.parseElement(
                        TrackingHandler::class.java,
                        ParserContext.addTagToRoute(
                            ParserContext.addTagToRoute(route, TAG_NON_LINEAR_ADS),
                            TAG_TRACKING_EVENTS
                        )
                    )
                    val tracking = trackingHandler.encapsulatedValue
                    if (tracking != null) {
                        val trackingEvents = nonLinearAds.trackingEvents
                        trackingEvents?.add(tracking)
                    }
                }
            }
            else -> {}
        }
    }

    companion object {
        const val TAG_NON_LINEAR_ADS = "NonLinearAds"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
    }

}
