/*
 * Fills one BlockedAdCategories from the events of a single element. START keeps the column and
 * the authority attribute, TEXT keeps the trimmed text, and only the end tag named
 * BlockedAdCategories computes xmlString from the two columns.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.BlockedAdCategories
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

class BlockedAdCategoriesParser: ElementParser<BlockedAdCategories> {

    companion object {
        const val TAG_BLOCKED_AD_CATEGORIES = "BlockedAdCategories"
        const val ATTRIBUTE_AUTHORITY = "authority"
    }

    /**
     * Stays null if no START event was seen, and is then passed to obtainXmlString as it is.
     */
    private var columnNumber: Int? = null
    private val blockedAdCategories = BlockedAdCategories()

    override val encapsulatedValue: BlockedAdCategories get() {
        return blockedAdCategories
    }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                blockedAdCategories.authority = parser.getAttributeValue(null, ATTRIBUTE_AUTHORITY)
            }
            ParserEvent.TEXT -> {
                // A later TEXT event replaces the value from an earlier one rather than appending
                // to it.
                blockedAdCategories.value = parser.text.trim()
            }
            ParserEvent.END_TAG -> {
                // End events with any other name leave xmlString unset.
                if (parser.name == TAG_BLOCKED_AD_CATEGORIES) {
                    blockedAdCategories.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                }
            }
            else -> {}
        }
    }
}
