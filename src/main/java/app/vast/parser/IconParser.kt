/*
 * Builds a VastIcon from one Icon element as the shared parse driver sends it events. START copies
 * the attributes, child tags add tracking URLs, resources and the IconClicks model, and the
 * closing Icon tag records the element's XML span. Unlike the companion parsers it has no validity
 * check, so encapsulatedValue always returns the same model object.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.VastIcon
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class IconParser : ElementParser<VastIcon> {
    private val icon: VastIcon = VastIcon()
    /**
     * Column of the opening Icon tag, saved at START for the xmlString span.
     */
    private var columnNumber: Int? = null

    override val encapsulatedValue: VastIcon
        get() {
            return icon
        }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val xmlPullParser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = xmlPullParser.columnNumber
                icon.apply {
                    program = xmlPullParser.getAttributeValue(null, ATTRIBUTE_PROGRAM)
                    // Width and height that are absent or not integers become null; xPosition and
                    // yPosition stay raw strings.
                    width = xmlPullParser.getAttributeValue(null, ATTRIBUTE_WIDTH)?.toIntOrNull()
                    height = xmlPullParser.getAttributeValue(null, ATTRIBUTE_HEIGHT)?.toIntOrNull()
                    xPosition = xmlPullParser.getAttributeValue(null, ATTRIBUTE_XPOSITION)
                    yPosition = xmlPullParser.getAttributeValue(null, ATTRIBUTE_YPOSITION)
                    // Duration is converted by parseToDurationInDouble only when the attribute
                    // exists; otherwise it stays null.
                    duration = xmlPullParser.getAttributeValue(null, ATTRIBUTE_DURATION)?.parseToDurationInDouble()
                    offset = xmlPullParser.getAttributeValue(null, ATTRIBUTE_OFFSET)
                    apiFramework = xmlPullParser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                    // Parsed as a BigDecimal, so a non-numeric pxratio gives null rather than
                    // failing.
                    pxratio = xmlPullParser.getAttributeValue(null, ATTRIBUTE_PX_RATIO)?.toBigDecimalOrNull()
                }
            }
            ParserEvent.START_ELEMENT -> {
                // Child route for the nested parsers, built once per child start tag.
                val routeTag = ParserContext.addTagToRoute(route, TAG_ICON)
                // Child names not matched below fall through the when with no effect, since it has
                // no else branch.
                when (xmlPullParser.name) {
                    TAG_ICON_VIEW_TRACKING -> {
                        // Unlike StaticResource below, the list is created before the text is
                        // read, so an IconViewTracking with null text still leaves an empty,
                        // non-null list.
                        if (icon.iconViewTrackingList == null) {
                            icon.iconViewTrackingList = ArrayList()
                        }
                        val impression: String? = vastParser.parseStringElement()
                        if (impression != null) {
                            icon.iconViewTrackingList?.add(impression)
                        }
                    }
                    TAG_IFRAME_RESOURCE -> {
                        // Same order as IconViewTracking: an IFrameResource always creates the
                        // list, and only non-null text is added.
                        if (icon.iFrameResources == null) {
                            icon.iFrameResources = ArrayList()
                        }
                        val iframeResource: String? = vastParser.parseStringElement()
                        if (iframeResource != null) {
                            icon.iFrameResources?.add(iframeResource)
                        }
                    }
                    "StaticResource" -> {
                        val staticResource = vastParser.parseElement(StaticResourceParser::class.java, routeTag).encapsulatedValue
                        if (staticResource != null) {
                            if (icon.staticResources == null) {
                                icon.staticResources = ArrayList()
                            }
                            icon.staticResources?.add(staticResource)
                        }
                    }
                    "IconClicks" -> {
                        // A later IconClicks element replaces the earlier value rather than
                        // merging with it.
                        icon.iconClicks = vastParser.parseElement(IconClicksParser::class.java, routeTag).encapsulatedValue
                    }
                    TAG_HTML_RESOURCE -> {
                        // HTMLResource follows the same create-first list rule.
                        if (icon.htmlResources == null) {
                            icon.htmlResources = ArrayList()
                        }
                        val htmlResource: String? = vastParser.parseStringElement()
                        if (htmlResource != null) {
                            icon.htmlResources?.add(htmlResource)
                        }
                    }
                }
            }
            ParserEvent.END_TAG -> {
                when (xmlPullParser.name) {
                    TAG_ICON -> {
                        // The span runs from the column saved at START to the closing tag's
                        // column; if START never ran, the start column passed is null.
                        icon.xmlString = obtainXmlString(vastParser.xmlString, columnNumber, xmlPullParser.columnNumber)
                    }
                }
            }
            else -> {
                // Parser doesn't support this part of the Vast Response, ignore it
            }
        }
    }

    companion object {
        const val TAG_ICON = "Icon"
        const val TAG_ICON_VIEW_TRACKING = "IconViewTracking"
        const val TAG_IFRAME_RESOURCE = "IFrameResource"
        const val TAG_HTML_RESOURCE = "HTMLResource"
        const val ATTRIBUTE_PROGRAM = "program"
        const val ATTRIBUTE_WIDTH = "width"
        const val ATTRIBUTE_HEIGHT = "height"
        const val ATTRIBUTE_XPOSITION = "xPosition"
        const val ATTRIBUTE_YPOSITION = "yPosition"
        const val ATTRIBUTE_DURATION = "duration"
        const val ATTRIBUTE_OFFSET = "offset"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_PX_RATIO = "pxratio"
    }
}
