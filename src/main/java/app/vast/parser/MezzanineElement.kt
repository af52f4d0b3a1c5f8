/*
 * Turns a Mezzanine element into a Mezzanine model. It reads every attribute on START, the trimmed
 * text on TEXT, and the XML snippet on END of the Mezzanine tag. Width, height and fileSize go
 * through IntParser.parseInt, while string attributes are copied as they are. The model is created
 * with the parser and filled in place, and encapsulatedValue always hands back that same non-null
 * instance.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Mezzanine
import com.obleno.obfuscated.parseerrors.ParserEvent
import util.IntParser
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class MezzanineElement : ElementParser<Mezzanine> {

    /**
     * Raw attribute strings held as fields only to carry each value from its read to the null
     * check inside START.
     */
    private var height: String? = null
    private var width: String? = null
    private var type: String? = null
    private var delivery: String? = null
    private var columnNumber: Int? = null

    private val mezzanine: Mezzanine = Mezzanine()

    override val encapsulatedValue: Mezzanine
        get() = mezzanine

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                delivery = parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_DELIVERY)
                // Delivery, type, width, height and fileSize overwrite the model only when
                // present, so a missing attribute leaves the Mezzanine's initial value. Codec, id
                // and mediaType are assigned even when absent.
                if (delivery != null) {
                    mezzanine.delivery = delivery!!
                }
                type = parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_TYPE)
                if (type != null) {
                    mezzanine.type = type!!
                }
                width = parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_WIDTH)
                if (width != null) {
                    // The !! rests on the null check just above, since nothing writes width
                    // between the two lines.
                    mezzanine.width = IntParser.parseInt(width!!)
                }
                height = parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_HEIGHT)
                if (height != null) {
                    mezzanine.height = IntParser.parseInt(height!!)
                }
                mezzanine.codec = parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_CODEC)
                mezzanine.id = parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_ID)
                val fileSize = parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_FILE_SIZE)
                if (fileSize != null) {
                    mezzanine.fileSize = IntParser.parseInt(fileSize)
                }
                mezzanine.mediaType =
                    parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_MEDIA_TYPE)
            }
            ParserEvent.TEXT -> mezzanine.value = parser.text.trim()
            ParserEvent.END -> {
                // Only the Mezzanine end tag sets xmlString; END for any other name leaves the
                // model untouched.
                if (parser.name == TAG_MEZZANINE) {
                    mezzanine.xmlString =
                        obtainXmlString(
                            vastParser.xmlString,
                            columnNumber,
                            parser.columnNumber
                        )
                }
            }
            else -> {}
        }
    }

    companion object {
        const val TAG_MEZZANINE = "Mezzanine"
        const val ATTRIBUTE_MEZZANINE_DELIVERY = "delivery"
        const val ATTRIBUTE_MEZZANINE_TYPE = "type"
        const val ATTRIBUTE_MEZZANINE_WIDTH = "width"
        const val ATTRIBUTE_MEZZANINE_HEIGHT = "height"
        const val ATTRIBUTE_MEZZANINE_CODEC = "codec"
        const val ATTRIBUTE_MEZZANINE_ID = "id"
        const val ATTRIBUTE_MEZZANINE_FILE_SIZE = "fileSize"
        const val ATTRIBUTE_MEZZANINE_MEDIA_TYPE = "mediaType"
    }
}
