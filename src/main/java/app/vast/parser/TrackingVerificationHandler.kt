/*
 * Builds a TrackingVerification from one element. The opening tag gives the event attribute and
 * start column, and text gives the trimmed value. A closing tag whose name equals
 * TAG_TRACKING_EVENT stores the XML string obtained from the start and closing columns. Nothing is
 * validated, so the object is returned as filled.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.TrackingVerification
import com.obleno.obfuscated.parseerrors.b_2
import org.xmlpull.v1.XmlPullParser
import vast.xml.ElementParser
import vast.xml.ParserContext

class TrackingVerificationHandler : ElementParser<TrackingVerification> {

    private var column: Int? = null

    private val trackingVerification = TrackingVerification()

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

    override val encapsulatedValue: TrackingVerification
        get() = trackingVerification

    private fun onStartTag(parser: XmlPullParser) {
        column = parser.columnNumber
        // Assigned as read, so an absent event attribute becomes null.
        trackingVerification.event = parser.getAttributeValue(null, ATTRIBUTE_EVENT)
    }

    private fun onText(parser: XmlPullParser) {
        trackingVerification.value = parser.text.trim()
    }

    private fun onEndTag(vastParser: ParserContext, parser: XmlPullParser) {
        when (parser.name) {
            // TAG_TRACKING_EVENT holds "Tracking", so the XML string is stored only when the
            // element closing here is named Tracking. Any other name leaves xmlString untouched.
            TAG_TRACKING_EVENT -> {
                trackingVerification.xmlString =
                    ElementParser.obtainXmlString(vastParser.xmlString, column, parser.columnNumber)
            }
            else -> {
                // do nothing
            }
        }
    }

    companion object {
        const val TAG_TRACKING_EVENT = "Tracking"
        const val ATTRIBUTE_EVENT = "event"
    }
}
