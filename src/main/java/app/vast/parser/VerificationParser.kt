/*
 * Builds a Verification model from one Verification element. START reads the vendor attribute and
 * the opening column, child tags are either handed to resource and tracking parsers or read as
 * text, and the closing Verification tag records the XML span. A trackingDepth counter, raised and
 * lowered by TrackingEvents tags, limits Tracking parsing to children of that block, and
 * encapsulatedValue always returns the model.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Verification
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class VerificationParser : ElementParser<Verification> {
    private val verification: Verification = Verification()
    /**
     * Number of open TrackingEvents tags; Tracking is parsed only when it is exactly 1.
     */
    private var trackingDepth: Int = 0
    private var columnNumber: Int? = null

    override val encapsulatedValue: Verification
        get() {
            return verification
        }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val xmlPullParser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = xmlPullParser.columnNumber
                // Only a present vendor attribute is written, so an absent one leaves whatever
                // Verification holds by default.
                xmlPullParser.getAttributeValue(null, "vendor")?.let { vendor ->
                    verification.vendor = vendor
                }
            }
            ParserEvent.START_ELEMENT -> {
                val routeTag = ParserContext.addTagToRoute(route, TAG_VERIFICATION)
                when (xmlPullParser.name) {
                    "JavaScriptResource" -> {
                        val javaScriptResource = vastParser.parseElement(JavaScriptResourceParser::class.java, routeTag).encapsulatedValue
                        if (javaScriptResource != null) {
                            // Resource lists are created on the first non-null resource, so null
                            // means none were accepted.
                            if (verification.javaScriptResources == null) {
                                verification.javaScriptResources = ArrayList()
                            }
                            verification.javaScriptResources?.add(javaScriptResource)
                        }
                    }

                    TAG_TRACKING_EVENTS -> {
                        // TrackingEvents is not delegated; its Tracking children reach this parser
                        // as START_ELEMENT events while the counter is raised.
                        trackingDepth++
                        if (verification.trackingEvents == null) {
                            verification.trackingEvents = ArrayList()
                        }
                    }

                    TAG_VERIFICATION_PARAMETERS -> {
                        // An element with null text is stored as an empty string, so
                        // verificationParameters is non-null once this tag is seen; a repeated tag
                        // overwrites the earlier value.
                        verification.verificationParameters = vastParser.parseStringElement() ?: ""
                    }

                    "ExecutableResource" -> {
                        val executableResource = vastParser.parseElement(ExecutableResourceParser::class.java, routeTag).encapsulatedValue
                        if (executableResource != null) {
                            if (verification.executableResources == null) {
                                verification.executableResources = ArrayList()
                            }
                            verification.executableResources?.add(executableResource)
                        }
                    }

                    "Tracking" -> {
                        // Example: inside one TrackingEvents block the depth is 1, and each
                        // Tracking is parsed with a route built from routeTag and TrackingEvents.
                        // A Tracking outside it sees 0 and is skipped, which also keeps the add
                        // away from a null list.
                        if (trackingDepth == 1) {
                            val trackingEventsRoute = ParserContext.addTagToRoute(routeTag, TAG_TRACKING_EVENTS)
                            val trackingEvent = vastParser.parseElement(TrackingVerificationHandler::class.java, trackingEventsRoute).encapsulatedValue
                            if (trackingEvent != null) {
                                verification.trackingEvents?.add(trackingEvent)
                            }
                        }
                    }

                    TAG_VERIFICATION -> {
                        // Ignore it
                    }

                    else -> {
                        // Parser doesn't support this part of the Vast Response, ignore it
                    }
                }
            }
            ParserEvent.END_TAG -> {
                when (xmlPullParser.name) {
                    TAG_VERIFICATION -> {
                        // The span runs from the column saved at START to this closing tag's
                        // column.
                        verification.xmlString = obtainXmlString(vastParser.xmlString, columnNumber, xmlPullParser.columnNumber)
                    }

                    TAG_TRACKING_EVENTS -> {
                        // The decrement on close keeps the counter matched to the nesting, so
                        // later Tracking tags are ignored.
                        trackingDepth--
                    }

                    else -> {
                        // Parser doesn't support this part of the Vast Response, ignore it
                    }
                }
            }
            else -> {
                // Parser doesn't support this part of the Vast Response, ignore it
            }
        }
    }

    companion object {
        const val TAG_VERIFICATION = "Verification"
        const val TAG_VERIFICATION_PARAMETERS = "VerificationParameters"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
    }
}
