/*
 * Collects the children of a MediaFiles element into one MediaFiles object. Each MediaFile,
 * Mezzanine, ClosedCaptionFile and InteractiveCreativeFile goes to its own parser under a route
 * extended with MediaFiles. Optional lists are created on demand, and a depth counter limits
 * ClosedCaptionFile parsing to direct children of ClosedCaptionFiles. On the closing MediaFiles
 * tag the XML string is stored, and the object becomes null unless at least one MediaFile was
 * accepted.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.MediaFiles
import com.obleno.obfuscated.parseerrors.b_2
import org.xmlpull.v1.XmlPullParser
import vast.xml.ElementParser
import vast.xml.ParserContext

class MediaFilesHandler : ElementParser<MediaFiles> {

    private var column: Int? = null

    private val mediaFiles = MediaFiles()

    /**
     * Count of open ClosedCaptionFiles elements, raised on their opening events and lowered on
     * their closing events.
     */
    private var closedCaptionDepth = 0

    /**
     * Cleared only when MediaFiles closes with an empty mediaFileList. This check ignores the
     * route.
     */
    private var valid = true // all required children are valid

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
            3 -> onEndTag(vastParser, parser)
            else -> {
                // no-op
            }
        }
    }

    override val encapsulatedValue: MediaFiles?
        get() = if (valid) mediaFiles else null

    private fun onStartTag(parser: XmlPullParser) {
        this.column = parser.columnNumber
    }

    private fun onStartElement(vastParser: ParserContext, parser: XmlPullParser, route: String) {
        val mediaFilesRoute = ParserContext.addTagToRoute(route, TAG_MEDIA_FILES)
        when (parser.name) {
            "Mezzanine" -> {
                // The Mezzanine list is created only when a Mezzanine parses to a value, so it
                // stays null if none do.
                vastParser.parseElement(
                    MezzanineElement::class.java,
                    mediaFilesRoute
                ).encapsulatedValue?.let {
                    if (mediaFiles.mezzanineList == null) {
                        mediaFiles.mezzanineList = mutableListOf()
                    }
                    mediaFiles.mezzanineList?.add(it)
                }
            }
            TAG_CLOSED_CAPTION_FILES -> {
                closedCaptionDepth += 1
                // Unlike the Mezzanine list, this one is created as soon as the container opens.
                // An empty ClosedCaptionFiles therefore yields an empty list rather than null.
                if (mediaFiles.closedCaptionFileList == null) {
                    mediaFiles.closedCaptionFileList = mutableListOf()
                }
            }
            "ClosedCaptionFile" -> {
                // only files directly inside the ClosedCaptionFiles element
                if (closedCaptionDepth == 1) {
                    vastParser.parseElement(
                        ClosedCaptionFileElement::class.java,
                        ParserContext.addTagToRoute(mediaFilesRoute, TAG_CLOSED_CAPTION_FILES)
                    ).encapsulatedValue?.let {
                        mediaFiles.closedCaptionFileList?.add(it)
                    }
                }
            }
            MediaFileHandler.TAG_MEDIA_FILE -> {
                // MediaFileHandler returns null for a file that fails its InLine checks, so such
                // files are left out of the list.
                vastParser.parseElement(MediaFileHandler::class.java, mediaFilesRoute)
                    .encapsulatedValue?.let {
                        mediaFiles.mediaFileList.add(it)
                    }
            }
            "InteractiveCreativeFile" -> {
                vastParser.parseElement(InteractiveCreativeFileParser::class.java, mediaFilesRoute)
                    .encapsulatedValue?.let {
                        if (mediaFiles.interactiveCreativeFileList == null) {
                            mediaFiles.interactiveCreativeFileList = mutableListOf()
                        }
                        mediaFiles.interactiveCreativeFileList?.add(it)
                    }
            }
            else -> {
                // no-op
            }
        }
    }

    private fun onEndTag(vastParser: ParserContext, parser: XmlPullParser) {
        var parsed = ""
        when (parser.name) {
            TAG_MEDIA_FILES -> {
                // Example: two MediaFile children that both fail their checks leave size 0. This
                // whole element is then null, and an InLine Linear holding it becomes invalid.
                if (mediaFiles.mediaFileList.size == 0) valid = false
                parsed = ElementParser.obtainXmlString(vastParser.xmlString, column, parser.columnNumber)
                mediaFiles.xmlString = parsed
            }
            TAG_CLOSED_CAPTION_FILES -> {
                closedCaptionDepth -= 1
            }
        }
    }

    companion object {
        const val TAG_MEDIA_FILES = "MediaFiles"
        const val TAG_CLOSED_CAPTION_FILES = "ClosedCaptionFiles"
    }
}
