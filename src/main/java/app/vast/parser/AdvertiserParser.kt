/*
 * Fills one Advertiser from the parser events of a single element: START records the pull parser's
 * column and the id attribute, TEXT stores trimmed text, and the end tag named Advertiser stores
 * what ElementParser.obtainXmlString returns for the start and end columns.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Advertiser
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

class AdvertiserParser: ElementParser<Advertiser> {

    companion object {
        const val TAG_ADVERTISER = "Advertiser"
        const val ATTRIBUTE_ADVERTISER_ID = "id"
    }

    /**
     * Null until a START event arrives; if none arrives, obtainXmlString gets null as the start
     * column.
     */
    private var columnNumber: Int? = null
    private val advertiser = Advertiser()

    override val encapsulatedValue: Advertiser get() {
        return advertiser
    }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                // Null when the element has no id attribute, since XmlPullParser.getAttributeValue
                // returns null for a missing attribute.
                advertiser.advertiserId = parser.getAttributeValue(null, ATTRIBUTE_ADVERTISER_ID)
            }
            ParserEvent.TEXT -> {
                // Each TEXT event overwrites value, so only the last text chunk remains, with its
                // surrounding whitespace removed.
                advertiser.value = parser.text.trim()
            }
            ParserEvent.END_TAG -> {
                if (parser.name == TAG_ADVERTISER) {
                    advertiser.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                }

            }
            else -> {}
        }
    }
}
