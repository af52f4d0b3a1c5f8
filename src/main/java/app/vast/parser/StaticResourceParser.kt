/*
 * Fills one StaticResource from its element. It reads the creativeType attribute at START and the
 * trimmed text content on TEXT events, and records the element's XML slice when its own closing
 * tag arrives. The same instance is always returned, and a missing attribute simply stays null.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.StaticResource
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

/**
 * Parser for a VAST Static Resource element.
 *
 */
internal class StaticResourceParser : ElementParser<StaticResource> {

    companion object {
        const val TAG_STATIC_RESOURCE = "StaticResource"

        const val ATTRIBUTE_CREATIVE_TYPE = "creativeType"
    }

    /**
     * Opening-tag column, set at START and read at the closing tag, so the two events must arrive
     * in that order.
     */
    var columnNumber: Int? = null

    private val staticResource: StaticResource = StaticResource()

    override val encapsulatedValue: StaticResource get() {
        return staticResource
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

                // parse creativeType attribute
                staticResource.creativeType = parser.getAttributeValue(null, ATTRIBUTE_CREATIVE_TYPE)
            }
            ParserEvent.TEXT -> {
                // Each TEXT event replaces the value, so content split into several chunks keeps
                // only the last one, with surrounding whitespace removed.
                staticResource.value = parser.text.trim()
            }
            ParserEvent.END_TAG -> {
                when (name) {
                    // End tags with other names are ignored; only this element's own closing tag
                    // stores its XML.
                    TAG_STATIC_RESOURCE -> {
                        staticResource.xmlString =
                            ElementParser.obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                    }
                }
            }
            else -> {
                // no operations for any other action, here
            }
        }
    }
}
