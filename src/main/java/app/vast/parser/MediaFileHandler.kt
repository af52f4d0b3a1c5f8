/*
 * Reads one MediaFile element. The opening tag's attributes fill the media file, and some are also
 * kept as raw strings. Text becomes the trimmed value, and the closing MediaFile tag validates the
 * file and records its XML string. Validation runs only when the route contains InLine. There,
 * encapsulatedValue becomes null for a missing delivery or type, an empty value, or, for non-audio
 * types, a missing or zero width or height.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.parseerrors.b_2
import org.xmlpull.v1.XmlPullParser
import vast.xml.ElementParser
import vast.xml.ParserContext

class MediaFileHandler : ElementParser<MediaFile> {

    private var column: Int? = null

    /**
     * Raw attribute strings, null when the attribute is absent. The closing-tag checks use them to
     * require that delivery, type, width and height are present.
     */
    private var delivery: String? = null
    private var type: String? = null
    private var width: String? = null
    private var height: String? = null

    private val mediaFile = MediaFile()

    /**
     * Starts true and is only ever cleared by the InLine checks in onEndTag.
     */
    private var valid: Boolean = true

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: b_2,
        route: String
    ) {
        val parser = vastParser.xmlPullParser
        // event positions: 0 opening tag, 1 child elements, 2 text, 3 closing tag
        when (vastParserEvent.ordinal) {
            0 -> onStartTag(parser)
            3 -> onEndTag(vastParser, parser, route)
            2 -> onText(parser)
            else -> {
                // no-op
            }
        }
    }

    override val encapsulatedValue: MediaFile?
        get() = if (valid) mediaFile else null

    private fun onStartTag(parser: XmlPullParser) {
        column = parser.columnNumber
        // Attributes read with also are copied only when present, leaving MediaFile's defaults.
        // Codec, id, apiFramework and mediaType are assigned directly, null included.
        delivery = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_DELIVERY)?.also {
            mediaFile.delivery = it
        }
        type = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_TYPE)?.also {
            mediaFile.type = it
        }
        width = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_WIDTH)?.also {
            // A non-numeric width such as "auto" becomes 0, which the InLine check later rejects
            // for non-audio files.
            mediaFile.width = it.toIntOrNull() ?: 0
        }
        height = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_HEIGHT)?.also {
            mediaFile.height = it.toIntOrNull() ?: 0
        }
        mediaFile.codec = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_CODEC)
        mediaFile.id = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_ID)
        parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_BITRATE)?.also {
            mediaFile.bitrate = it.toIntOrNull() ?: 0
        }
        parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MIN_BITRATE)?.also {
            mediaFile.minBitrate = it.toIntOrNull() ?: 0
        }
        parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MAX_BITRATE)?.also {
            mediaFile.maxBitrate = it.toIntOrNull() ?: 0
        }
        parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_SCALABLE)
            ?.also { mediaFile.scalable = it.toBooleanPermissive() }
        parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MAINTAIN_ASPECT_RATIO)
            ?.also { mediaFile.maintainAspectRatio = it.toBooleanPermissive() }
        mediaFile.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_API_FRAMEWORK)
        parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_FILE_SIZE)?.also {
            mediaFile.fileSize = it.toIntOrNull() ?: 0
        }
        mediaFile.mediaType = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MEDIA_TYPE)
    }

    private fun onText(parser: XmlPullParser) {
        // Later text events replace earlier ones. The trimmed result must be non-empty for an
        // InLine file to stay valid.
        mediaFile.value = parser.text.trim()
    }

    private fun onEndTag(vastParser: ParserContext, parser: XmlPullParser, route: String) {
        when (parser.name) {
            TAG_MEDIA_FILE -> {
                // Outside an InLine route no field is required, and the file is returned whatever
                // its attributes.
                if (route.contains("InLine")) {
                    if (delivery == null || type == null) {
                        valid = false
                    }
                    // check for audio mime type and the width tag
                    if (!mediaFile.type.contains("audio")) {
                        // A present but zero or non-numeric dimension is caught here. Absent ones
                        // are caught by the raw-string check below.
                        if (mediaFile.width == 0) {
                            valid = false
                        } else if (mediaFile.height == 0) {
                            valid = false
                        } else if (mediaFile.width == null || mediaFile.height == null) {
                            valid = false
                        }
                        // non-audio files also need the width and height attributes
                        if (width == null || height == null) {
                            valid = false
                        }
                    }
                    // check for value
                    if (mediaFile.value.isEmpty()) {
                        // A whitespace-only body trims to empty and also fails.
                        valid = false
                    }
                }
                // The XML string is recorded even for an invalid file, although an invalid file is
                // never returned.
                mediaFile.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, column, parser.columnNumber)
            }

            else -> {
                // no-op
            }
        }
    }

    companion object {
        const val TAG_MEDIA_FILE = "MediaFile"
        const val ATTRIBUTE_MEDIA_FILE_DELIVERY = "delivery"
        const val ATTRIBUTE_MEDIA_FILE_TYPE = "type"
        const val ATTRIBUTE_MEDIA_FILE_WIDTH = "width"
        const val ATTRIBUTE_MEDIA_FILE_HEIGHT = "height"
        const val ATTRIBUTE_MEDIA_FILE_BITRATE = "bitrate"
        const val ATTRIBUTE_MEDIA_FILE_MIN_BITRATE = "minBitrate"
        const val ATTRIBUTE_MEDIA_FILE_MAX_BITRATE = "maxBitrate"
        const val ATTRIBUTE_MEDIA_FILE_SCALABLE = "scalable"
        const val ATTRIBUTE_MEDIA_FILE_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio"
        const val ATTRIBUTE_MEDIA_FILE_CODEC = "codec"
        const val ATTRIBUTE_MEDIA_FILE_ID = "id"
        const val ATTRIBUTE_MEDIA_FILE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_MEDIA_FILE_FILE_SIZE = "fileSize"
        const val ATTRIBUTE_MEDIA_FILE_MEDIA_TYPE = "mediaType"
    }
}
