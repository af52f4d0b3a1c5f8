/*
 * Assembles a NonLinear model from a NonLinear element and its children, then decides whether it
 * may be handed out. Attributes are read at the start tag. Each child start event is delegated to
 * a dedicated element parser or to parseStringElement on the shared context, and the results are
 * appended to lazily created lists on the model. At the closing NonLinear tag the element is
 * validated when its route passes through InLine, and its raw XML is captured. encapsulatedValue
 * returns null once validation has cleared active.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.NonLinear
import com.ad.core.adFetcher.model.StaticResource
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.parseerrors.b_2
import vast.xml.ElementParser
import vast.xml.ParserContext

class NonLinearParser : ElementParser<NonLinear> {

    /**
     * Start-tag column, later paired with the end-tag column to cut out the raw XML.
     */
    private var column: Int? = null

    private val nonLinear = NonLinear()
    /**
     * Cleared by the validation at the end tag; it only ever goes from true to false.
     */
    private var active = true

    override fun onVastParserEvent(parserContext: ParserContext, vastParserEvent: b_2, route: String) {
        val parser = parserContext.xmlPullParser
        // Event ordinals: 0 = start tag, 1 = child start tag, 2 = text, 3 = end tag
        when (vastParserEvent.ordinal) {

            0 -> {
                column = parser.columnNumber
                nonLinear.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
                // Numeric attributes use toIntOrNull, so a missing or non-numeric value such as
                // width="50%" becomes null rather than throwing.
                nonLinear.width = parser.getAttributeValue(null, ATTRIBUTE_WIDTH)?.toIntOrNull()
                nonLinear.height = parser.getAttributeValue(null, ATTRIBUTE_HEIGHT)?.toIntOrNull()
                nonLinear.expandedHeight = parser.getAttributeValue(null, ATTRIBUTE_EXPANDED_HEIGHT)?.toIntOrNull()
                nonLinear.expandedWidth = parser.getAttributeValue(null, ATTRIBUTE_EXPANDED_WIDTH)?.toIntOrNull()
                nonLinear.scalable = parser.getAttributeValue(null, ATTRIBUTE_SCALABLE)?.toBooleanPermissive()
                nonLinear.maintainAspectRatio = parser.getAttributeValue(null, ATTRIBUTE_MAINTAIN_ASPECT_RATIO)?.toBooleanPermissive()
                nonLinear.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                nonLinear.minSuggestedDuration = parser.getAttributeValue(null, ATTRIBUTE_MIN_SUGGESTED_DURATION)?.parseToDurationInDouble()
            }

            3 -> {
                if (parser.name == TAG_NON_LINEAR) {
                    // Validate non-linear
                    if (route.contains("InLine")) {
                        // A static resource counts only when it has both a value and a
                        // creativeType; the filtered list is used for this check alone, and the
                        // stored list is left as parsed.
                        val staticResources: List<StaticResource> = nonLinear.staticResources
                            ?.filter {
                                it.value != null && it.creativeType != null
                            } ?: emptyList()

                        val iFrameResources: List<String>? = nonLinear.iFrameResources
                        val htmlResources: List<String>? = nonLinear.htmlResources

                        // Example: one StaticResource with no creativeType and no iframe or HTML
                        // resources leaves all three empty, so the NonLinear is dropped.
                        if (staticResources.isNullOrEmpty() && iFrameResources.isNullOrEmpty() && htmlResources.isNullOrEmpty()) {
                            active = false
                        }

                        // Missing dimensions also drop it; width="300" with height="abc" gives a
                        // null height and the same result.
                        if (nonLinear.width == null || nonLinear.height == null) {
                            active = false
                        }
                    }

                    // The raw XML is captured even when active is false.
                    nonLinear.xmlString = ElementParser.obtainXmlString(parserContext.xmlString, column, parser.columnNumber)
                }
            }

            1 -> {
                // Child parsers receive the route extended by NonLinear.
                val rootRoute = ParserContext.addTagToRoute(route, TAG_NON_LINEAR)

                when (parser.name) {

                    "StaticResource" -> {
                        // Null results from the child parser are skipped, and the list is only
                        // created when a first item arrives. An element without such children
                        // therefore leaves the property null rather than empty.
                        parserContext.parseElement(StaticResourceParser::class.java, rootRoute).encapsulatedValue?.let {
                            if (nonLinear.staticResources == null) {
                                nonLinear.staticResources = ArrayList()
                            }
                            nonLinear.staticResources?.add(it)
                        }
                    }

                    TAG_I_FRAME_RESOURCE -> {
                        parserContext.parseStringElement()?.let {
                            if (nonLinear.iFrameResources == null) {
                                nonLinear.iFrameResources = ArrayList()
                            }
                            nonLinear.iFrameResources?.add(it)
                        }
                    }

                    TAG_HTML_RESOURCE -> {
                        parserContext.parseStringElement()?.let {
                            if (nonLinear.htmlResources == null) {
                                nonLinear.htmlResources = ArrayList()
                            }
                            nonLinear.htmlResources?.add(it)
                        }
                    }

                    "AdParameters" -> {
                        // A later AdParameters child replaces an earlier one, and a null result
                        // overwrites it too.
                        nonLinear.adParameters = parserContext.parseElement(AdParametersParser::class.java, rootRoute).encapsulatedValue
                    }

                    TAG_NON_LINEAR_CLICK_THROUGH -> {
                        // Likewise the last NonLinearClickThrough wins, possibly as null.
                        nonLinear.nonLinearClickThrough = parserContext.parseStringElement()
                    }

                    TAG_NON_LINEAR_CLICK_TRACKING -> {
                        parserContext.parseElement(ClickTrackingParser::class.java, rootRoute).encapsulatedValue?.let {
                            if (nonLinear.nonLinearClickTrackingList == null) {
                                nonLinear.nonLinearClickTrackingList = ArrayList()
                            }
                            nonLinear.nonLinearClickTrackingList?.add(it)
                        }
                    }
                }
            }
        }
    }

    override val encapsulatedValue: NonLinear? get() {
        if (!active) return null

        return nonLinear
    }

    companion object {
        const val TAG_NON_LINEAR = "NonLinear"
        const val TAG_NON_LINEAR_CLICK_THROUGH = "NonLinearClickThrough"
        const val TAG_NON_LINEAR_CLICK_TRACKING = "NonLinearClickTracking"
        const val TAG_I_FRAME_RESOURCE = "IFrameResource"
        const val TAG_HTML_RESOURCE = "HTMLResource"

        const val ATTRIBUTE_ID = "id"
        const val ATTRIBUTE_WIDTH = "width"
        const val ATTRIBUTE_HEIGHT = "height"
        const val ATTRIBUTE_EXPANDED_WIDTH = "expandedWidth"
        const val ATTRIBUTE_EXPANDED_HEIGHT = "expandedHeight"
        const val ATTRIBUTE_SCALABLE = "scalable"
        const val ATTRIBUTE_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_MIN_SUGGESTED_DURATION = "minSuggestedDuration"
    }
}
