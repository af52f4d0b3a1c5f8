/*
 * Builds a CompanionAds model from one CompanionAds element as the shared parse driver feeds it
 * events. START records the opening column and the required attribute. Each Companion child is
 * handed to CompanionParser and kept only when that parser returns a value, and the closing tag
 * captures the element's XML span. Under a route containing InLine, an element that yielded no
 * companions makes encapsulatedValue null.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.CompanionAds
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class CompanionAdsParser : ElementParser<CompanionAds> {
    private val companionAds: CompanionAds = CompanionAds()
    private var columnNumber: Int? = null
    /**
     * Cleared only at the closing tag under an InLine route; once it is false the getter hides the
     * model.
     */
    private var active = true

    override val encapsulatedValue: CompanionAds?
        get() {
            return if (active) {
                companionAds
            } else {
                null
            }
        }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val xmlPullParser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = xmlPullParser.columnNumber
                companionAds.required = xmlPullParser.getAttributeValue(null, ATTRIBUTE_REQUIRED)
            }
            ParserEvent.START_ELEMENT -> {
                val routeTag = ParserContext.addTagToRoute(route, TAG_COMPANION_ADS)
                when (xmlPullParser.name) {
                    CompanionParser.TAG_COMPANION -> {
                        val companion = vastParser.parseElement(CompanionParser::class.java, routeTag).encapsulatedValue
                        if (companion != null) {
                            // The list stays null until the first accepted companion, so a null
                            // list means none were kept. A Companion rejected by CompanionParser,
                            // for example one whose only StaticResource lacks creativeType, adds
                            // nothing.
                            if (companionAds.companionList == null) {
                                companionAds.companionList = ArrayList()
                            }
                            companionAds.companionList?.add(companion)
                        }
                    }

                    else -> {
                        // Parser doesn't support this part of the Vast Response, ignore it
                    }
                }
            }
            ParserEvent.END_TAG -> {
                when (xmlPullParser.name) {
                    TAG_COMPANION_ADS -> {
                        if (route.contains("InLine")) {
                            val companionList = companionAds.companionList
                            if (companionList.isNullOrEmpty()) {
                                active = false
                            }
                        }
                        // This runs whether or not active was cleared, using the column saved at
                        // START as the start of the span.
                        companionAds.xmlString = obtainXmlString(vastParser.xmlString, columnNumber, xmlPullParser.columnNumber)
                    }
                }
            }
            else -> {
                // Parser doesn't support this part of the Vast Response, ignore it
            }
        }
    }

    companion object {
        const val TAG_COMPANION_ADS = "CompanionAds"
        const val ATTRIBUTE_REQUIRED = "required"
    }
}
