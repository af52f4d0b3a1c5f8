/*
 * Builds one ClickThrough model from parser events: START records the opening column and the id
 * attribute, TEXT stores the trimmed text, and END on the ClickThrough tag stores the XML snippet
 * computed from the start and end columns. encapsulatedValue returns the same instance throughout,
 * so fields fill in as events arrive.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.ClickThrough
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class ClickThroughParser : ElementParser<ClickThrough> {
    /**
     * Set only on START and read on END, so it stays null if END comes first.
     */
    private var columnNumber:Int? = null
    private val clickThrough = ClickThrough()

    override val encapsulatedValue: ClickThrough
        get() = clickThrough

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.parser
        when(vastParserEvent){
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                clickThrough.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
            }
            ParserEvent.TEXT -> clickThrough.value = parser.text.trim()
            ParserEvent.END -> {
                if(parser.name == TAG_CLICK_THROUGH){
                    clickThrough.xmlString = obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                }
            }
            else -> {}
        }
    }

    companion object{
        const val TAG_CLICK_THROUGH: String = "ClickThrough"
        const val ATTRIBUTE_ID: String = "id"
    }
}
