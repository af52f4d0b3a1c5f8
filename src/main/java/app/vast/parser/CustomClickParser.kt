/*
 * Builds a CustomClick model from one CustomClick element. The start event stores its id
 * attribute, or null when it is absent, together with the start column. Text events set the
 * trimmed value, and the closing CustomClick tag captures the raw XML between the two columns.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.CustomClick
import com.obleno.obfuscated.parseerrors.b_2
import vast.xml.ElementParser
import vast.xml.ParserContext

class CustomClickParser : ElementParser<CustomClick> {

    private var column: Int? = null

    private val customClick = CustomClick()

    override fun onVastParserEvent(parserContext: ParserContext, vastParserEvent: b_2, route: String) {
        val parser = parserContext.xmlPullParser
        // Event ordinals: 0 = start tag, 1 = child start tag, 2 = text, 3 = end tag
        when (vastParserEvent.ordinal) {

            0 -> {
                column = parser.columnNumber
                customClick.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
            }

            2 -> {
                customClick.value = parser.text.trim()
            }

            3 -> {
                // The name check keeps end tags of any nested element from overwriting the
                // captured XML.
                if (parser.name == TAG_CUSTOM_CLICK) {
                    customClick.xmlString = ElementParser.obtainXmlString(parserContext.xmlString, column, parser.columnNumber)
                }
            }
        }
    }

    override val encapsulatedValue: CustomClick get() {
        return customClick
    }

    companion object {
        const val TAG_CUSTOM_CLICK = "CustomClick"

        const val ATTRIBUTE_ID = "id"
    }
}
