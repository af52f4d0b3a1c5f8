/*
 * Builds a ViewableImpression from a ViewableImpression element. START reads the optional id
 * attribute. Each child element's text is appended to the viewable, notViewable or
 * viewUndetermined list according to its tag, and repeated tags add further entries. The closing
 * ViewableImpression tag stores the element's XML using the start column recorded at START.
 */
package app.vast.parser

import vast.xml.ElementParser
import vast.xml.ParserContext
import com.ad.core.adFetcher.model.ViewableImpression
import com.obleno.obfuscated.parseerrors.ParserEvent

internal class ViewableImpressionParser : ElementParser<ViewableImpression> {
    override val encapsulatedValue: ViewableImpression?
        get() = impression
    private val impression = ViewableImpression()
    private var startColumn: Int? = null

    companion object {
        const val TAG_VIEWABLE_IMPRESSION = "ViewableImpression"
        const val TAG_VIEWABLE = "Viewable"
        const val TAG_NOT_VIEWABLE = "NotViewable"
        const val TAG_VIEW_UNDETERMINED = "ViewUndetermined"
        const val ATTRIBUTE_VIEWABLE_IMPRESSION_ID = "id"
    }

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.xmlPullParser
        when(vastParserEvent) {
            ParserEvent.START -> {
                startColumn = parser.columnNumber
                impression.viewableImpressionId = parser.getAttributeValue(null, ATTRIBUTE_VIEWABLE_IMPRESSION_ID)
            }
            ParserEvent.START_ELEMENT -> {
                // Text is read for every child before its name is checked, so a child with an
                // unrecognised name is consumed and its text discarded. Missing text is stored as
                // an empty string.
                val tagString = vastParser.parseStringElement() ?: ""
                val tagName = parser.name
                if (tagName != null) {
                    when (tagName) {
                        TAG_VIEWABLE -> impression.viewable.add(tagString)
                        TAG_NOT_VIEWABLE -> impression.notViewable.add(tagString)
                        TAG_VIEW_UNDETERMINED -> impression.viewUndetermined.add(tagString)
                    }
                }
            }
            ParserEvent.END_TAG -> {
                if (parser.name == TAG_VIEWABLE_IMPRESSION) {
                    impression.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                }
            }
            else -> {}
        }
    }
}
