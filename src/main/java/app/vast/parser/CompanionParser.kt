/*
 * Fills a CompanionVast from one Companion element, driven by the parse events the shared driver
 * delivers. START copies the element's attributes, and each child tag either becomes a string
 * through parseStringElement or is handed to a nested parser. The closing Companion tag checks the
 * resources and records the XML span. A trackingDepth counter, moved by TrackingEvents open and
 * close tags, decides when Tracking children are accepted, and under a route containing InLine a
 * companion with no usable resource is reported as null so CompanionAdsParser drops it.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.CompanionVast
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class CompanionParser : ElementParser<CompanionVast> {
    private val companion: CompanionVast = CompanionVast()
    /**
     * Column of the opening tag, captured at START and used as the start of the xmlString span; it
     * stays null if START never arrives.
     */
    private var columnNumber: Int? = null
    /**
     * Count of open TrackingEvents tags seen by this parser; only depth 1 lets a Tracking child
     * through.
     */
    private var trackingDepth: Int = 0
    /**
     * Set to false only at the closing Companion tag, when the InLine resource check fails.
     */
    private var active = true

    override val encapsulatedValue: CompanionVast?
        get() {
            return if (active) {
                companion
            } else {
                null
            }
        }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val xmlPullParser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = xmlPullParser.columnNumber
                companion.apply {
                    id = xmlPullParser.getAttributeValue(null, ATTRIBUTE_ID)
                    // Numeric attributes that are absent or not plain integers become null, so
                    // width "300" gives 300 while "300px" gives null.
                    width = xmlPullParser.getAttributeValue(null, ATTRIBUTE_WIDTH)?.toIntOrNull()
                    height = xmlPullParser.getAttributeValue(null, ATTRIBUTE_HEIGHT)?.toIntOrNull()
                    expandedHeight = xmlPullParser.getAttributeValue(null, ATTRIBUTE_EXPANDED_HEIGHT)?.toIntOrNull()
                    expandedWidth = xmlPullParser.getAttributeValue(null, ATTRIBUTE_EXPANDED_WIDTH)?.toIntOrNull()
                    assetHeight = xmlPullParser.getAttributeValue(null, ATTRIBUTE_ASSET_HEIGHT)?.toIntOrNull()
                    assetWidth = xmlPullParser.getAttributeValue(null, ATTRIBUTE_ASSET_WIDTH)?.toIntOrNull()
                    apiFramework = xmlPullParser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                    adSlotId = xmlPullParser.getAttributeValue(null, ATTRIBUTE_AD_SLOT_ID)
                    // Parsed as a BigDecimal, so "1.5" keeps its exact decimal value and text that
                    // is not a number gives null.
                    pxRatio = xmlPullParser.getAttributeValue(null, ATTRIBUTE_PX_RATIO)?.toBigDecimalOrNull()
                    // An absent renderingMode falls back to the literal default, so this field is
                    // never null after START.
                    renderingMode = xmlPullParser.getAttributeValue(null, ATTRIBUTE_RENDERING_MODE) ?: "default"
                }
            }
            ParserEvent.START_ELEMENT -> {
                // Route passed to every nested parser below, built once per child start tag.
                val routeNonLinear = ParserContext.addTagToRoute(route, "NonLinear")
                when (xmlPullParser.name) {
                    "AdParameters" -> {
                        companion.adParameters = vastParser.parseElement(AdParametersParser::class.java, routeNonLinear).encapsulatedValue
                    }
                    TAG_ALT_TEXT -> {
                        companion.altText = vastParser.parseStringElement()
                    }
                    TAG_COMPANION_CLICK_THROUGH -> {
                        companion.companionClickThrough = vastParser.parseStringElement()
                    }
                    TAG_COMPANION_CLICK_TRACKING -> {
                        val clickTrackingEvent = vastParser.parseElement(ClickTrackingParser::class.java, routeNonLinear).encapsulatedValue
                        if (clickTrackingEvent != null) {
                            // Lists here are created lazily on the first non-null item, so null
                            // means no such child was accepted.
                            if (companion.companionClickTracking == null) {
                                companion.companionClickTracking = ArrayList()
                            }
                            companion.companionClickTracking?.add(clickTrackingEvent)
                        }
                    }
                    TAG_TRACKING_EVENTS -> {
                        // TrackingEvents is not delegated, so its own Tracking children arrive
                        // here as further START_ELEMENT events; the counter marks that they are
                        // inside it.
                        trackingDepth++
                        if (companion.trackingEvents == null) {
                            companion.trackingEvents = ArrayList()
                        }
                    }
                    "Tracking" -> {
                        // At depth 1 a Tracking directly inside TrackingEvents is parsed with a
                        // route built from routeNonLinear and TrackingEvents. A stray Tracking at
                        // depth 0 is skipped, so trackingEvents, created when the counter rose, is
                        // never null when the add runs.
                        if (trackingDepth == 1) {
                            val trackingEventsRoute = ParserContext.addTagToRoute(routeNonLinear, TAG_TRACKING_EVENTS)
                            val stationEvent = vastParser.parseElement(TrackingHandler::class.java, trackingEventsRoute).encapsulatedValue
                            if (stationEvent != null) {
                                companion.trackingEvents?.add(stationEvent)
                            }
                        }
                    }
                    TAG_COMPANION -> {
                        // Ignore it
                    }
                    "StaticResource" -> {
                        val staticResource = vastParser.parseElement(StaticResourceParser::class.java, routeNonLinear).encapsulatedValue
                        if (staticResource != null) {
                            if (companion.staticResources == null) {
                                companion.staticResources = ArrayList()
                            }
                            companion.staticResources?.add(staticResource)
                        }
                    }
                    TAG_I_FRAME_RESOURCE -> {
                        // Text resources are kept as raw strings; an element whose text parses to
                        // null adds nothing and leaves the list untouched.
                        val iframeResource: String? = vastParser.parseStringElement()
                        if (iframeResource != null) {
                            if (companion.iFrameResources == null) {
                                companion.iFrameResources = ArrayList()
                            }
                            companion.iFrameResources?.add(iframeResource)
                        }
                    }
                    TAG_HTML_RESOURCE -> {
                        val htmlResource: String? = vastParser.parseStringElement()
                        if (htmlResource != null) {
                            if (companion.htmlResources == null) {
                                companion.htmlResources = ArrayList()
                            }
                            companion.htmlResources?.add(htmlResource)
                        }
                    }
                    else -> {
                        // Parser doesn't support this part of the Vast Response, ignore it
                    }
                }
            }
            ParserEvent.END_TAG -> {
                when (xmlPullParser.name) {
                    TAG_COMPANION -> {
                        if (route.contains("InLine")) {
                            // A companion counts as usable when it has a StaticResource with both
                            // value and creativeType set, or any IFrameResource or HTMLResource.
                            // Example: one StaticResource with a value but no creativeType, and no
                            // other resources, gives false, so active is cleared under an InLine
                            // route.
                            val companionHasAtLeastOneResource = !companion.staticResources
                                ?.filter { staticResource -> staticResource.value != null && staticResource.creativeType != null }
                                .isNullOrEmpty() || !companion.iFrameResources.isNullOrEmpty() || !companion.htmlResources.isNullOrEmpty()
                            if (!companionHasAtLeastOneResource) {
                                active = false
                            }
                        }
                        // Recorded even when active is false; the span runs from the START column
                        // to the closing tag's column.
                        companion.xmlString = obtainXmlString(vastParser.xmlString, columnNumber, xmlPullParser.columnNumber)
                    }
                    TAG_TRACKING_EVENTS -> {
                        // The decrement on close keeps the counter balanced, so a Tracking after
                        // the TrackingEvents block is skipped again.
                        trackingDepth--
                    }
                }
            }
            else -> {
                // Parser doesn't support this part of the Vast Response, ignore it
            }
        }
    }

    companion object {
        const val TAG_COMPANION = "Companion"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
        const val TAG_ALT_TEXT = "AltText"
        const val TAG_COMPANION_CLICK_TRACKING = "CompanionClickTracking"
        const val TAG_COMPANION_CLICK_THROUGH = "CompanionClickThrough"
        const val TAG_I_FRAME_RESOURCE = "IFrameResource"
        const val TAG_HTML_RESOURCE = "HTMLResource"

        const val ATTRIBUTE_ID = "id"
        const val ATTRIBUTE_WIDTH = "width"
        const val ATTRIBUTE_HEIGHT = "height"
        const val ATTRIBUTE_EXPANDED_HEIGHT = "expandedHeight"
        const val ATTRIBUTE_EXPANDED_WIDTH = "expandedWidth"
        const val ATTRIBUTE_ASSET_HEIGHT = "assetHeight"
        const val ATTRIBUTE_ASSET_WIDTH = "assetWidth"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_AD_SLOT_ID = "adSlotId"
        const val ATTRIBUTE_PX_RATIO = "pxratio"
        const val ATTRIBUTE_RENDERING_MODE = "renderingMode"
    }
}
