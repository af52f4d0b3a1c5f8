/*
 * Fills one InteractiveCreativeFile from the events of a single element. START keeps the column
 * and reads the type, apiFramework and variableDuration attributes, TEXT keeps the trimmed text,
 * and the end tag named InteractiveCreativeFile stores the obtainXmlString result for the start
 * and end columns.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.InteractiveCreativeFile
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

class InteractiveCreativeFileParser : ElementParser<InteractiveCreativeFile> {

    companion object {
        const val TAG_INTERACTIVE_CREATIVE_FILE = "InteractiveCreativeFile"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_TYPE = "type"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_VARIABLE_DURATION = "variableDuration"
    }

    private var columnNumber: Int? = null
    private val interactiveCreativeFile = InteractiveCreativeFile()

    override val encapsulatedValue: InteractiveCreativeFile get() {
        return interactiveCreativeFile
    }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                // type and apiFramework become null when the attribute is absent, since
                // XmlPullParser.getAttributeValue returns null for a missing attribute.
                interactiveCreativeFile.type = parser.getAttributeValue(null, ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_TYPE)
                interactiveCreativeFile.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_API_FRAMEWORK)
                // variableDuration is assigned only when the attribute exists; otherwise the model
                // keeps the value it was constructed with.
                parser.getAttributeValue(null, ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_VARIABLE_DURATION)?.let {
                    interactiveCreativeFile.variableDuration = it.toBooleanPermissive()
                }
            }
            ParserEvent.TEXT -> {
                // Later TEXT events replace earlier ones rather than appending to them.
                interactiveCreativeFile.value = parser.text.trim()
            }
            ParserEvent.END_TAG -> {
                // End tags with any other name are ignored, so xmlString is set only once the
                // element itself closes.
                if (parser.name == TAG_INTERACTIVE_CREATIVE_FILE) {
                    interactiveCreativeFile.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                }
            }
            else -> {}
        }
    }
}
