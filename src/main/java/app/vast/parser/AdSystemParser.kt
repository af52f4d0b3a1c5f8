/*
 * Fills one AdSystem from an AdSystem element. It reads the version attribute at START and the
 * trimmed text content on TEXT events, and records the element's XML when its own closing tag
 * arrives. The same instance is always returned, even if no text was ever seen.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.AdSystem
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

/**
 * Parser for a VAST AdSystem element.
 *
 */
internal class AdSystemParser : ElementParser<AdSystem> {

    companion object {
        const val TAG_AD_SYSTEM = "AdSystem"

        const val ATTRIBUTE_AD_SYSTEM_VERSION = "version"
    }

    /**
     * Set at START and passed with the closing column to obtainXmlString, so START must come
     * before the closing tag.
     */
    var columnNumber: Int? = null

    private val adSystem: AdSystem = AdSystem()

    override val encapsulatedValue: AdSystem get() {
        return adSystem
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

                // parse version attribute
                adSystem.version = parser.getAttributeValue(null, ATTRIBUTE_AD_SYSTEM_VERSION)
            }
            ParserEvent.TEXT -> {
                // Each TEXT event replaces the value, so text delivered in several chunks keeps
                // only the last one; surrounding spaces and newlines are dropped.
                adSystem.value = parser.text.trim()
            }
            ParserEvent.END_TAG -> {
                when (name) {
                    // Only the closing AdSystem tag records the XML; end tags of any other name
                    // are ignored.
                    TAG_AD_SYSTEM -> {
                        adSystem.xmlString =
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
