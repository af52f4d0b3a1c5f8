/*
 * Fills one Pricing from its element. It reads the model and currency attributes at START, parses
 * the text as a decimal on TEXT events, and records the element's XML slice at its own closing
 * tag. The instance is always returned, whether or not the text parsed.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Pricing
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

/**
 * Parser for a VAST Pricing element.
 *
 */
internal class PricingParser : ElementParser<Pricing> {

    companion object {
        const val TAG_PRICING = "Pricing"

        const val ATTRIBUTE_PRICING_MODEL = "model"
        const val ATTRIBUTE_PRICING_CURRENCY = "currency"
    }

    /**
     * Captured at START; without it, the closing tag would pass a null start column to
     * obtainXmlString.
     */
    var columnNumber: Int? = null

    private val pricing: Pricing = Pricing()

    override val encapsulatedValue: Pricing get() {
        return pricing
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
            ParserEvent.START -> {
                columnNumber = parser.columnNumber

                // parse model attribute
                pricing.model = parser.getAttributeValue(null, ATTRIBUTE_PRICING_MODEL)

                // parse currency attribute
                pricing.currency = parser.getAttributeValue(null, ATTRIBUTE_PRICING_CURRENCY)
            }
            ParserEvent.TEXT -> {
                // For example, " 12.50 " becomes 12.50, while text that is not a number, such as
                // "free", becomes null without throwing. Each TEXT event overwrites the previous
                // value.
                pricing.value = parser.text.trim().toBigDecimalOrNull()
            }
            ParserEvent.END_TAG -> {
                when (name) {
                    // Only the closing Pricing tag triggers the XML capture; other end tags are
                    // ignored.
                    TAG_PRICING -> {
                        pricing.xmlString =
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
