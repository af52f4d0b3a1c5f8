/*
 * Fills one IconClickTracking from its element. It reads the id attribute at START and the trimmed
 * text on TEXT events, and records the element's XML slice at its own closing tag. The result is
 * never null, and IconClicksParser appends each one it receives to its list.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.IconClickTracking
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

/**
 * Parser for a VAST IconClickTracking element.
 *
 */
internal class IconClickTrackingParser : ElementParser<IconClickTracking> {

    companion object {
        const val TAG_ICON_CLICK_TRACKING = "IconClickTracking"
        const val ATTRIBUTE_ID = "id"
    }

    var columnNumber: Int? = null

    private val iconClickTracking: IconClickTracking = IconClickTracking()

    override val encapsulatedValue: IconClickTracking get() {
        return iconClickTracking
    }

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.vastParser
        val action = vastParserEvent
        val name = parser.name

        when (action) {
            // A missing id attribute is stored as an empty string rather than null, so consumers
            // never see a null id from this parser.
            ParserEvent.START -> {
                columnNumber = parser.columnNumber

                // parse id attribute
                iconClickTracking.id = parser.getAttributeValue(null, ATTRIBUTE_ID) ?: ""
            }
            ParserEvent.TEXT -> {
                // Each TEXT event overwrites the value, so only the last text chunk is kept,
                // without leading or trailing whitespace.
                iconClickTracking.value = parser.text.trim()
            }
            ParserEvent.END_TAG -> {
                when (name) {
                    // End tags with any other name are ignored; the column saved at START is
                    // paired with the current column here.
                    TAG_ICON_CLICK_TRACKING -> {
                        iconClickTracking.xmlString =
                            ElementParser.obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                    }
                }
            }
            else -> {
                // no operations for any other action here
            }
        }
    }
}
