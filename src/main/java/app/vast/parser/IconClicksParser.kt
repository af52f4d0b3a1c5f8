/*
 * Collects an IconClicks element. Each nested IconClickTracking is parsed by
 * IconClickTrackingParser and appended to a list, while IconClickThrough text is read directly
 * through the context. START records the opening column, and the matching closing tag uses it to
 * store the element's XML. Child elements with other names are ignored.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.IconClicks
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

/**
 * Parser for a VAST IconClicks element.
 *
 */
internal class IconClicksParser : ElementParser<IconClicks> {

    companion object {
        const val TAG_ICON_CLICKS = "IconClicks"
        const val TAG_ICON_CLICK_THROUGH = "IconClickThrough"
    }

    var columnNumber: Int? = null

    private val iconClicks: IconClicks = IconClicks()

    override val encapsulatedValue: IconClicks get() {
        return iconClicks
    }

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.vastParser
        val action = vastParserEvent
        val name = parser.name
        val fullRoute = route

        when (action) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
            }
            ParserEvent.START_ELEMENT -> {
                // Every child is parsed with the route extended by TAG_ICON_CLICKS.
                val elementRoute = ParserContext.addTagToRoute(fullRoute, TAG_ICON_CLICKS)
                when (name) {
                    // The list is created only for the first tracking child, so an IconClicks with
                    // none keeps a null list rather than an empty one; a null child result is
                    // skipped.
                    IconClickTrackingParser.TAG_ICON_CLICK_TRACKING -> {
                        vastParser
                            .parseElement(IconClickTrackingParser::class.java, elementRoute)
                            .encapsulatedValue?.let { iconClickTracking ->
                                if (iconClicks.iconClickTrackingList == null) {
                                    iconClicks.iconClickTrackingList = ArrayList()
                                }

                                iconClicks.iconClickTrackingList?.add(iconClickTracking)
                            }
                    }
                    // A null from parseStringElement is stored as an empty string, and a later
                    // IconClickThrough overwrites an earlier one.
                    TAG_ICON_CLICK_THROUGH -> {
                        iconClicks.iconClickThrough =
                            vastParser.parseStringElement() ?: ""
                    }
                }
            }
            ParserEvent.END_TAG -> {
                when (name) {
                    // The XML is recorded only at the closing IconClicks tag, after every child
                    // has been consumed.
                    TAG_ICON_CLICKS -> {
                        iconClicks.xmlString =
                            ElementParser.obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                    }
                }
            }
            else -> {
                // no operations for any other action
            }
        }
    }
}
