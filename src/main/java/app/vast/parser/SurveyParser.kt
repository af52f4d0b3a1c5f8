/*
 * Fills one Survey from the events of a single element. START keeps the column and the type
 * attribute, TEXT keeps the trimmed text, and the end tag named Survey stores what obtainXmlString
 * returns for the start and end columns.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Survey
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

class SurveyParser : ElementParser<Survey> {

    companion object {
        const val TAG_SURVEY = "Survey"
        const val ATTRIBUTE_SURVEY_TYPE = "type"
    }

    private var columnNumber: Int? = null
    private val survey = Survey()

    override val encapsulatedValue: Survey get() {
        return survey
    }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                // Null when the element carries no type attribute.
                survey.type = parser.getAttributeValue(null, ATTRIBUTE_SURVEY_TYPE)
            }
            ParserEvent.TEXT -> {
                survey.value = parser.text.trim()
            }
            ParserEvent.END_TAG -> {
                // If START never ran, columnNumber is still null here and is passed on unchanged.
                if (parser.name == TAG_SURVEY) {
                    survey.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                }
            }
            else -> {}
        }
    }
}
