/*
 * Builds a Category from one element's events. The opening tag supplies the authority attribute
 * and the start column, and text supplies the trimmed value. The closing Category tag stores the
 * XML string obtained from the start and closing columns. Nothing is checked, so encapsulatedValue
 * returns the object as filled, even when parts are absent.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Category
import com.obleno.obfuscated.parseerrors.b_2
import org.xmlpull.v1.XmlPullParser
import vast.xml.ElementParser
import vast.xml.ParserContext

class CategoryHandler : ElementParser<Category> {

    /**
     * Column of the opening tag. It stays null until the opening event arrives and is later paired
     * with the closing tag's column.
     */
    private var column: Int? = null

    private var category = Category()

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: b_2,
        route: String
    ) {
        val parser = vastParser.xmlPullParser
        // event positions: 0 opening tag, 1 child elements, 2 text, 3 closing tag
        when (vastParserEvent.ordinal) {
            0 -> onStartTag(parser)

            3 -> onEndTag(vastParser, parser)
            2 -> onText(parser)
            else -> {
                // no-op
            }
        }
    }

    override val encapsulatedValue: Category
        get() = category

    private fun onStartTag(parser: XmlPullParser) {
        column = parser.columnNumber
        category.authority = parser.getAttributeValue(null, ATTRIBUTE_CATEGORY_AUTHORITY)
    }

    private fun onText(parser: XmlPullParser) {
        // Each text event overwrites the value, so only the last trimmed text run is kept.
        category.value = parser.text.trim()
    }

    private fun onEndTag(vastParser: ParserContext, parser: XmlPullParser) {
        when (parser.name) {
            TAG_CATEGORY -> {
                category.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, column, parser.columnNumber)
            }
            else -> {
                // do nothing
            }
        }
    }

    companion object {
        const val TAG_CATEGORY = "Category"
        const val ATTRIBUTE_CATEGORY_AUTHORITY = "authority"
    }
}
