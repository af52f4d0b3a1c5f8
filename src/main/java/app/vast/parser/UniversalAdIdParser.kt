/*
 * Reads a UniversalAdId element. START records the opening column and the idRegistry attribute,
 * TEXT keeps the trimmed identifier text, and END on the UniversalAdId tag stores the XML snippet
 * between the two columns. encapsulatedValue returns the same instance from construction onward.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.UniversalAdId
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class UniversalAdIdParser : ElementParser<UniversalAdId> {
    private var columnNumber:Int? = null
    private val universalAdId:UniversalAdId = UniversalAdId()
    override val encapsulatedValue: UniversalAdId
        get() = universalAdId

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.parser

        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                val idRegistry = parser.getAttributeValue(
                    null, ATTRIBUTE_UNIVERSAL_AD_ID_ID_REGISTRY,
                )
                // A missing idRegistry attribute becomes the literal "unknown", so this never sets
                // idRegistry to null.
                universalAdId.idRegistry = idRegistry ?: "unknown"

            }
            ParserEvent.TEXT -> {
                universalAdId.value = parser.text.trim()
            }

            ParserEvent.END -> {
                // END events for other tag names are ignored.
                when (parser.name) {
                    TAG_UNIVERSAL_AD_ID -> {
                        universalAdId.xmlString = obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                    }
                }
            }
            else -> {}
        }

    }

    companion object{
        const val TAG_UNIVERSAL_AD_ID = "UniversalAdId"
        const val ATTRIBUTE_UNIVERSAL_AD_ID_ID_REGISTRY = "idRegistry"

    }


}
