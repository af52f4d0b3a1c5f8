/*
 * Collects one AdParameters element into a single AdParameters model as the shared parser context
 * feeds it start, text and end events. The start event records the column and the optional
 * xmlEncoded flag, and text fills the value. The matching end tag stores the element's raw XML
 * slice. The model is read through encapsulatedValue after that.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.parseerrors.b_2
import vast.xml.ElementParser
import vast.xml.ParserContext

class AdParametersParser : ElementParser<AdParameters> {

    /**
     * Column of the start tag; it is null until the start event and is passed to obtainXmlString
     * as the start of the slice.
     */
    private var column: Int? = null

    private val adParameters = AdParameters()

    override fun onVastParserEvent(parserContext: ParserContext, vastParserEvent: b_2, route: String) {
        val parser = parserContext.xmlPullParser
        // Event ordinals: 0 = start tag, 1 = child start tag, 2 = text, 3 = end tag
        when (vastParserEvent.ordinal) {

            0 -> {
                column = parser.columnNumber
                val xmlEncoded = parser.getAttributeValue(null, ATTRIBUTE_XML_ENCODED)
                // The flag is set only when the attribute exists, so otherwise the model keeps its
                // own default.
                xmlEncoded?.let { adParameters.xmlEncoded = it.toBooleanPermissive() }
            }

            2 -> {
                adParameters.value = parser.text.trim()
            }

            3 -> {
                if (parser.name == TAG_AD_PARAMETERS) {
                    adParameters.xmlString = ElementParser.obtainXmlString(parserContext.xmlString, column, parser.columnNumber)
                }
            }
        }
    }

    override val encapsulatedValue: AdParameters get() {
        return adParameters
    }

    companion object {
        const val TAG_AD_PARAMETERS = "AdParameters"

        const val ATTRIBUTE_XML_ENCODED = "xmlEncoded"
    }
}
