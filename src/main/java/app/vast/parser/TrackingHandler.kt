/*
 * Turns one Tracking element into a Tracking object. The opening tag gives the event and offset
 * attributes and the start column, text gives the trimmed value, and the closing Tracking tag
 * stores the XML string obtained from the two columns. No field is checked, so encapsulatedValue
 * returns the object whatever is missing.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Tracking
import com.obleno.obfuscated.parseerrors.b_2
import org.xmlpull.v1.XmlPullParser
import vast.xml.ElementParser
import vast.xml.ParserContext

class TrackingHandler : ElementParser<Tracking> {

    private var column: Int? = null

    private val tracking = Tracking()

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

    override val encapsulatedValue: Tracking
        get() = tracking

    private fun onText(parser: XmlPullParser) {
        // Repeated text events overwrite the value, so the last trimmed run is kept.
        tracking.value = parser.text.trim()
    }

    private fun onStartTag(parser: XmlPullParser) {
        column = parser.columnNumber
        // Both attributes are assigned as read, so an absent one becomes null here.
        tracking.event = parser.getAttributeValue(null, ATTRIBUTE_EVENT)
        tracking.offset = parser.getAttributeValue(null, ATTRIBUTE_OFFSET)
    }

    private fun onEndTag(vastParser: ParserContext, parser: XmlPullParser) {
        when (parser.name) {
            TAG_TRACKING -> {
                // Only a closing tag named Tracking stores the XML string. Other closing tags are
                // ignored.
                tracking.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, column, parser.columnNumber)
            }
            else -> {
                // do nothing
            }
        }
    }

    companion object {
        const val TAG_TRACKING = "Tracking"
        const val ATTRIBUTE_EVENT = "event"
        const val ATTRIBUTE_OFFSET = "offset"
    }
}
