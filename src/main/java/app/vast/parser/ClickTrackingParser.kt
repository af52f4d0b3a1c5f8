/*
 * Fills one ClickTracking model from the events of a single element, and the same code serves
 * three tag names: ClickTracking, NonLinearClickTracking and CompanionClickTracking. START records
 * the opening column and the id attribute, TEXT keeps the trimmed text, and END on any of the
 * three names stores the XML snippet computed from the opening and current columns.
 * encapsulatedValue always returns the same non-null instance, although the type parameter is
 * nullable.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.ClickTracking
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class ClickTrackingParser : ElementParser<ClickTracking?> {
    private val clickTracking: ClickTracking = ClickTracking()
    private var columnNumber: Int? = null

    override val encapsulatedValue: ClickTracking
        get() = clickTracking

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                clickTracking.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
            }
            // Each TEXT event overwrites value, so if several arrive for one element only the last
            // trimmed text is kept.
            ParserEvent.TEXT -> {
                clickTracking.value = parser.text.trim()
            }
            ParserEvent.END -> {
                if (parser.name == TAG_CLICK_TRACKING ||
                    parser.name == TAG_NON_LINEAR_CLICK_TRACKING ||
                    parser.name == TAG_COMPANION_CLICK_TRACKING
                ) {
                    clickTracking.xmlString = obtainXmlString(
                        vastParser.xmlString, columnNumber, parser.columnNumber
                    )
                }
            }
            else -> {}
        }
    }

    companion object {
        const val TAG_CLICK_TRACKING: String = "ClickTracking"
        const val ATTRIBUTE_ID = "id"
        const val TAG_NON_LINEAR_CLICK_TRACKING = "NonLinearClickTracking"
        const val TAG_COMPANION_CLICK_TRACKING = "CompanionClickTracking"
    }
}
