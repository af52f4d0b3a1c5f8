/*
 * Builds a VideoClicks from a VideoClicks element by handing each ClickThrough, ClickTracking and
 * CustomClick child to its own parser. Their results are stored on the model. Other child names
 * are ignored. START records the column, and the matching END_TAG uses it together with the
 * current column to fill xmlString through obtainXmlString.
 */
package app.vast.parser

import vast.xml.ElementParser
import vast.xml.ParserContext
import com.ad.core.adFetcher.model.VideoClicks
import com.obleno.obfuscated.parseerrors.ParserEvent

internal class VideoClicksParser : ElementParser<VideoClicks> {
    override val encapsulatedValue: VideoClicks?
        get() = videoClicks
    private val videoClicks = VideoClicks()
    private var startColumn: Int? = null

    companion object {
        const val TAG_VIDEO_CLICKS = "VideoClicks"
    }

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> startColumn = parser.columnNumber
            ParserEvent.END_TAG -> {
                // The check on the tag name limits this to the closing VideoClicks tag and not a
                // child's closing tag.
                if (parser.name == TAG_VIDEO_CLICKS) {
                    videoClicks.xmlString =
                        ElementParser.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                }
            }

            ParserEvent.START_ELEMENT -> {
                val subtreeRoute = ParserContext.addTagToRoute(route, TAG_VIDEO_CLICKS)
                val tagName = parser.name
                if (tagName != null) {
                    when (tagName) {
                        "ClickThrough" -> {
                            val clickThroughParser = vastParser.parseElement(
                                ClickThroughParser::class.java,
                                subtreeRoute
                            )
                            // Only one click-through is kept. A later ClickThrough overwrites an
                            // earlier one, and its value may be null.
                            videoClicks.clickThrough = clickThroughParser.encapsulatedValue
                        }
                        "ClickTracking" -> {
                            val clickTrackingParser = vastParser.parseElement(
                                ClickTrackingParser::class.java,
                                subtreeRoute
                            )
                            // Null results are dropped. The list is created only on the first
                            // non-null value, so it stays null when no tracking URL is found.
                            clickTrackingParser.encapsulatedValue?.let {
                                if (videoClicks.clickTrackingList == null) {
                                    videoClicks.clickTrackingList = ArrayList()
                                }
                                videoClicks.clickTrackingList?.add(it)
                            }
                        }
                        "CustomClick" -> {
                            val customClickParser = vastParser.parseElement(
                                CustomClickParser::class.java,
                                subtreeRoute
                            )
                            // Follows the same lazy creation as clickTrackingList: customClicks
                            // stays null unless at least one custom click parses to a non-null
                            // value.
                            customClickParser.encapsulatedValue?.let {
                                if (videoClicks.customClicks == null) {
                                    videoClicks.customClicks = ArrayList()
                                }
                                videoClicks.customClicks?.add(it)
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
