/*
 * Assembles a Linear from its element and hands child elements to their own parsers, storing each
 * result on the shared linear object. Duration, AdParameters and MediaFiles are read only when the
 * route contains InLine, and there a Linear without media files is reported as null. Depth
 * counters track the Icons and TrackingEvents containers, so only their direct children are
 * parsed. They rise on opening events and fall on closing events. The result is read through
 * encapsulatedValue after the closing Linear tag.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Linear
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.obfuscated.parseerrors.b_2
import org.xmlpull.v1.XmlPullParser
import vast.xml.ElementParser
import vast.xml.ParserContext

class LinearParser : ElementParser<Linear> {

    private var column: Int? = null

    private val linear = Linear()

    /**
     * Cleared only when an InLine Linear closes without media files, and never set back to true.
     */
    private var valid = true // all required children are valid

    /**
     * Counts of TrackingEvents and Icons elements opened but not yet closed. A value of 1 means
     * the cursor is directly inside the outermost one.
     */
    private var trackingDepth = 0
    private var iconDepth = 0

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: b_2,
        route: String
    ) {
        val parser = vastParser.xmlPullParser
        // event positions: 0 opening tag, 1 child elements, 2 text, 3 closing tag
        when (vastParserEvent.ordinal) {
            0 -> onStartTag(parser)
            1 -> onStartElement(vastParser, parser, route)
            3 -> onEndTag(vastParser, parser, route)
            else -> {
                // no-op
            }
        }
    }

    override val encapsulatedValue: Linear?
        get() = if (valid) linear else null

    private fun onStartTag(parser: XmlPullParser) {
        // The guard keeps the start column and skipoffset from being taken from any opening tag
        // other than Linear.
        if (parser.name == TAG_LINEAR) {
            column = parser.columnNumber
            linear.skipoffset = parser.getAttributeValue(null, ATTRIBUTE_LINEAR_SKIP_OFFSET)
        }
    }

    private fun onStartElement(vastParser: ParserContext, parser: XmlPullParser, route: String) {
        // Children get the route extended with Linear, and Icon and Tracking children also get
        // their container tag.
        val linearRoute = ParserContext.addTagToRoute(route, TAG_LINEAR)
        val inLine = route.contains("InLine")
        when (parser.name) {
            "VideoClicks" -> linear.videoClicks = vastParser.parseElement(
                VideoClicksParser::class.java,
                linearRoute
            ).encapsulatedValue
            TAG_DURATION -> {
                if (inLine) {
                    // A missing element or an unparsable duration leaves 0.0, not null.
                    linear.duration = vastParser.parseStringElement()?.parseToDurationInDouble() ?: 0.0
                }
            }
            "AdParameters" -> {
                if (inLine) {
                    linear.adParameters = vastParser.parseElement(
                        AdParametersParser::class.java,
                        linearRoute
                    ).encapsulatedValue
                }
            }
            MediaFilesHandler.TAG_MEDIA_FILES -> {
                if (inLine) {
                    // This receives null when MediaFilesHandler accepts no MediaFile, which later
                    // marks an InLine Linear invalid.
                    linear.mediaFiles = vastParser.parseElement(
                        MediaFilesHandler::class.java,
                        linearRoute
                    ).encapsulatedValue
                }
            }
            "Icon" -> {
                // only icons directly inside the Icons element
                if (iconDepth == 1) {
                    // With Icons nested inside Icons the depth is 2, so inner Icon elements are
                    // skipped. A null IconParser result is dropped.
                    vastParser.parseElement(
                        IconParser::class.java,
                        ParserContext.addTagToRoute(linearRoute, TAG_ICONS)
                    ).encapsulatedValue?.let { linear.icons?.add(it) }
                }
            }
            TAG_ICONS -> {
                iconDepth += 1
                // The list is created once and reused, so Icon entries from several Icons
                // containers collect in one list.
                if (linear.icons == null) {
                    linear.icons = mutableListOf()
                }
            }
            TAG_TRACKING_EVENTS -> {
                trackingDepth += 1
                if (linear.trackingEvents == null) {
                    linear.trackingEvents = mutableListOf()
                }
            }
            TrackingHandler.TAG_TRACKING -> {
                // only tracking entries directly inside the TrackingEvents element
                if (trackingDepth == 1) {
                    // Nested TrackingEvents push the depth to 2, so their Tracking entries are
                    // ignored.
                    vastParser.parseElement(
                        TrackingHandler::class.java,
                        ParserContext.addTagToRoute(linearRoute, TAG_TRACKING_EVENTS)
                    ).encapsulatedValue?.let { linear.trackingEvents?.add(it) }
                }
            }
        }
    }

    private fun onEndTag(vastParser: ParserContext, parser: XmlPullParser, route: String) {
        var parsed = ""
        when (parser.name) {
            TAG_LINEAR -> {
                // check mediaFiles is not null
                if (route.contains("InLine") && linear.mediaFiles == null) {
                    valid = false
                }
                parsed = ElementParser.obtainXmlString(vastParser.xmlString, column, parser.columnNumber)
                linear.xmlString = parsed
            }
            TAG_ICONS -> {
                // This matches the increment on the opening Icons element and restores the depth
                // once a container closes.
                iconDepth -= 1
            }
            TAG_TRACKING_EVENTS -> {
                trackingDepth -= 1
            }
        }
    }

    companion object {
        const val TAG_LINEAR = "Linear"
        const val TAG_ICONS = "Icons"
        const val TAG_DURATION = "Duration"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
        const val ATTRIBUTE_LINEAR_SKIP_OFFSET = "skipoffset"
    }
}
