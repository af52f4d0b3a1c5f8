/*
 * Builds one Impression from its element. It reads the id attribute at START and the trimmed text
 * on TEXT events. At its own closing tag it runs a validity check and records the element's XML.
 * encapsulatedValue returns null once that check fails.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Impression
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

/**
 * Parser for a VAST Impression element.
 *
 */
internal class ImpressionParser : ElementParser<Impression> {

    companion object {
        const val TAG_IMPRESSION = "Impression"

        const val ATTRIBUTE_IMPRESSION_ID = "id"
    }

    var columnNumber: Int? = null

    private val impression: Impression = Impression()

    /**
     * Starts true and is cleared only by the check at the closing Impression tag.
     */
    private var valid: Boolean = true

    override val encapsulatedValue: Impression? get() {
        return if (valid) impression else null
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

                // parse id attribute
                impression.impressionId = parser.getAttributeValue(null, ATTRIBUTE_IMPRESSION_ID)
            }
            ParserEvent.TEXT -> {
                // Each TEXT event replaces the value, so only the last trimmed chunk is kept.
                impression.value = parser.text.trim()
            }
            ParserEvent.END_TAG -> {
                when (name) {
                    TAG_IMPRESSION -> {
                        // The route passed in decides the rule. A route containing "InLine" with
                        // empty text makes the result null, while the same empty Impression on a
                        // route without "InLine" stays valid. `and` evaluates both sides without
                        // short-circuiting.
                        if (fullRoute.contains("InLine") and impression.value.isEmpty()) {
                            valid = false
                        }

                        impression.xmlString =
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
