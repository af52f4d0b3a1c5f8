/*
 * Collects a closed caption file entry from parser events. START captures the opening column plus
 * the type and language attributes, TEXT keeps the trimmed element text, and END on the
 * ClosedCaptionFile tag stores the XML snippet spanning the recorded and current columns. All
 * results go into one ClosedCaptionFile, which encapsulatedValue exposes.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.ClosedCaptionFile
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class ClosedCaptionFileElement : ElementParser<ClosedCaptionFile> {
    private var columnNumber: Int? = null
    private val closedCaptionFile:ClosedCaptionFile = ClosedCaptionFile()

    override val encapsulatedValue: ClosedCaptionFile
        get() = closedCaptionFile

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                // Type and language are copied straight from the attributes with no null check or
                // default, unlike UniversalAdIdParser, which substitutes a fallback.
                closedCaptionFile.type = parser.getAttributeValue(null, ATTRIBUTE_CLOSED_CAPTION_FILE_TYPE)
                closedCaptionFile.language = parser.getAttributeValue(null, ATTRIBUTE_CLOSED_CAPTION_FILE_LANGUAGE)
            }

            ParserEvent.TEXT -> {
                closedCaptionFile.value = parser.text.trim()
            }

            ParserEvent.END -> {
                // END events for any other name fall through this when without effect.
                when (parser.name) {
                    TAG_CLOSED_CAPTION_FILE ->{
                        closedCaptionFile.xmlString= obtainXmlString(
                            vastParser.xmlString,columnNumber, parser.columnNumber
                        )
                    }
                }
            }
            else -> {}
        }
    }

    companion object {
        const val TAG_CLOSED_CAPTION_FILE = "ClosedCaptionFile"
        const val ATTRIBUTE_CLOSED_CAPTION_FILE_TYPE = "type"
        const val ATTRIBUTE_CLOSED_CAPTION_FILE_LANGUAGE = "language"
    }
}
