/*
 * Fills one JavaScriptResource from the events of a single element. START records the start
 * column, apiFramework and browserOptional, TEXT records the trimmed text, and xmlString is set
 * when the end tag named JavaScriptResource arrives.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.JavaScriptResource
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

class JavaScriptResourceParser: ElementParser<JavaScriptResource> {

    companion object {
        const val TAG_JAVASCRIPT_RESOURCE = "JavaScriptResource"
        const val ATTRIBUTE_BROWSER_OPTIONAL = "browserOptional"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
    }

    private var columnNumber: Int? = null
    private val javaScriptResource = JavaScriptResource()

    override val encapsulatedValue: JavaScriptResource get() {
        return javaScriptResource
    }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                // Read before browserOptional, so it is kept even when the early return below
                // fires.
                javaScriptResource.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                parser.getAttributeValue(null, ATTRIBUTE_BROWSER_OPTIONAL)?.let {
                    // The match is exact and case-sensitive. "true" and "false" set the flag,
                    // while "TRUE", "1" or any other text leaves it unchanged, and a missing
                    // attribute skips the block entirely.
                    when (it) {
                        "true" -> {
                            javaScriptResource.browserOptional = true
                        }
                        "false" -> {
                            javaScriptResource.browserOptional = false
                        }
                        else -> return //unexpected value
                    }
                }
            }
            ParserEvent.TEXT -> {
                // Each TEXT event overwrites the previous value instead of appending to it.
                javaScriptResource.value = parser.text.trim()
            }
            ParserEvent.END_TAG -> {
                // Any other end tag leaves xmlString unset.
                if (parser.name == TAG_JAVASCRIPT_RESOURCE) {
                    javaScriptResource.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                }
            }
            else -> {}
        }
    }
}
