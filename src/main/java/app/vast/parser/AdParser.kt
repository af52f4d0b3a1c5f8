/*
 * Builds one Ad model from the events of a single Ad element. START reads the id, adType, sequence
 * and conditionalAd attributes. Each nested InLine or Wrapper element is handed through the
 * context to its own parser, and that parser's result is stored on the Ad. The closing Ad tag
 * decides validity and records the element's XML. The Ad instance, the column captured at START
 * and the valid flag persist across calls, so START must reach this parser before the closing tag.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Ad
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ParserContext

/**
 * Ad element parser.
 *
 */
internal class AdParser : ElementParser<Ad> {

    companion object {
        const val TAG_AD = "Ad"

        const val ATTRIBUTE_AD_ID = "id"
        const val ATTRIBUTE_AD_SEQUENCE = "sequence"
        const val ATTRIBUTE_AD_AD_TYPE = "adType"
        const val ATTRIBUTE_AD_CONDITIONAL_AD = "conditionalAd"
    }

    /**
     * Column of the opening tag, captured at START and later paired with the closing tag's column
     * to slice this element's XML.
     */
    var columnNumber: Int? = null

    private val ad: Ad = Ad()

    private var wrapperParser: WrapperParser? = null

    private var inLineParser: InLineParser? = null

    /**
     * Cleared only at the closing Ad tag; once false, encapsulatedValue returns null instead of
     * the partly filled Ad.
     */
    private var valid: Boolean = true

    override val encapsulatedValue: Ad? get() {
        return if (valid) ad else null
    }

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val parser = vastParser.vastParser
        val action = vastParserEvent
        val name = parser.name

        when (action) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber

                ad.id = parser.getAttributeValue(null, ATTRIBUTE_AD_ID)
                ad.adType = parser.getAttributeValue(null, ATTRIBUTE_AD_AD_TYPE)

                val adSequence = parser.getAttributeValue(null, ATTRIBUTE_AD_SEQUENCE)
                // A missing sequence stays null, while a non-numeric value such as "first" makes
                // Integer.valueOf throw NumberFormatException, which is not caught here.
                ad.sequence = if (adSequence != null) Integer.valueOf(adSequence) else null

                val adConditionalAd = parser.getAttributeValue(null, ATTRIBUTE_AD_CONDITIONAL_AD)
                ad.conditionalAd = if (adConditionalAd != null) adConditionalAd.toBooleanPermissive() else null
            }
            ParserEvent.START_ELEMENT -> {
                when (name) {
                    "InLine" -> {
                        // The child parser receives the route extended with TAG_AD; a second
                        // InLine child replaces the first one's value.
                        inLineParser =
                            vastParser.parseElement(InLineParser::class.java, ParserContext.addTagToRoute(route, TAG_AD))
                        ad.inLine = if (inLineParser != null) inLineParser?.encapsulatedValue else null
                    }
                    "Wrapper" -> {
                        wrapperParser =
                            vastParser.parseElement(WrapperParser::class.java, ParserContext.addTagToRoute(route, TAG_AD))
                        ad.wrapper = if (wrapperParser != null) wrapperParser?.encapsulatedValue else null
                    }
                }
            }
            ParserEvent.END_TAG -> {
                when (name) {
                    TAG_AD -> {
                        // An Ad that received neither an InLine nor a Wrapper child makes
                        // encapsulatedValue return null, yet its XML is still recorded below.
                        if (ad.inLine == null && ad.wrapper == null) {
                            valid = false
                        }

                        ad.xmlString = ElementParser.obtainXmlString(vastParser.xmlString, columnNumber, parser.columnNumber)
                    }
                }
            }
            else -> {}
        }
    }
}
