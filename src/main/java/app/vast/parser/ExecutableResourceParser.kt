/*
 * Fills an ExecutableResource model from one element. The apiFramework and type attributes are
 * read at the start tag, each being null when absent, and the trimmed text becomes the value. The
 * closing ExecutableResource tag records the raw XML slice from the saved start column to the end
 * column. Child start events fall through the when without effect.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.ExecutableResource
import com.obleno.obfuscated.parseerrors.b_2
import vast.xml.ElementParser
import vast.xml.ParserContext

class ExecutableResourceParser : ElementParser<ExecutableResource> {

    private var column: Int? = null

    private val executableResource = ExecutableResource()

    override fun onVastParserEvent(parserContext: ParserContext, vastParserEvent: b_2, route: String) {
        val parser = parserContext.xmlPullParser
        // Event ordinals: 0 = start tag, 1 = child start tag, 2 = text, 3 = end tag
        when (vastParserEvent.ordinal) {

            0 -> {
                column = parser.columnNumber
                executableResource.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                executableResource.type = parser.getAttributeValue(null, ATTRIBUTE_TYPE)
            }

            2 -> {
                // Each text event replaces the value, so if text arrives in several pieces only
                // the last trimmed piece is kept.
                executableResource.value = parser.text.trim()
            }

            3 -> {
                if (parser.name == TAG_EXECUTABLE_RESOURCE) {
                    executableResource.xmlString = ElementParser.obtainXmlString(parserContext.xmlString, column, parser.columnNumber)
                }
            }
        }
    }

    override val encapsulatedValue: ExecutableResource get() {
        return executableResource
    }

    companion object {
        const val TAG_EXECUTABLE_RESOURCE = "ExecutableResource"

        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_TYPE = "type"
    }
}
