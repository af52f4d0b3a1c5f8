/*
 * Builds a Creative from a Creative element. It reads id, adId, apiFramework and sequence at
 * START, then hands each known child element to its own parser through ParserContext.parseElement
 * and stores the result. CreativeExtensions and UniversalAdId are taken only when the route
 * contains "InLine". A depth counter limits CreativeExtension parsing to elements directly inside
 * CreativeExtensions. At the closing Creative tag, an InLine creative with no Linear, NonLinearAds
 * or CompanionAds makes encapsulatedValue return null. essentialValid is then set from whether
 * Linear or NonLinearAds is present.
 */
package app.vast.parser

import vast.xml.ElementParser
import vast.xml.ParserContext
import com.ad.core.adFetcher.model.Creative
import com.obleno.obfuscated.parseerrors.ParserEvent

internal class CreativeParser : ElementParser<Creative> {
    override val encapsulatedValue: Creative?
        get() = if (valid) creative else null
    private var startColumn: Int? = null
    private val creative = Creative()
    private var linearParser: LinearParser? = null
    private var nonLinearParser: NonLinearAdsParser? = null
    private var companionAdsParser: CompanionAdsParser? = null
    private var valid : Boolean = true
    /**
     * Set only at the closing Creative tag of an InLine creative. It stays true otherwise.
     */
    internal var essentialValid : Boolean = true

    /**
     * Counts open CreativeExtensions elements. It rises on their START_ELEMENT and falls on their
     * END_TAG, and both steps use the same InLine test so the count stays balanced.
     */
    private var creativeExtensionDepth = 0

    companion object {
        const val TAG_CREATIVE = "Creative"
        const val ATTRIBUTE_CREATIVE_ID = "id"
        const val ATTRIBUTE_CREATIVE_SEQUENCE = "sequence"
        const val ATTRIBUTE_CREATIVE_AD_ID = "adId"
        const val ATTRIBUTE_CREATIVE_API_FRAMEWORK = "apiFramework"
        const val TAG_CREATIVE_EXTENSIONS = "CreativeExtensions"
    }

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String
    ) {
        val logger = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                startColumn = logger.columnNumber
                creative.creativeId = logger.getAttributeValue(null, ATTRIBUTE_CREATIVE_ID)
                creative.adId = logger.getAttributeValue(null, ATTRIBUTE_CREATIVE_AD_ID)
                creative.apiFramework =
                    logger.getAttributeValue(null, ATTRIBUTE_CREATIVE_API_FRAMEWORK)
                val sequence = logger.getAttributeValue(null, ATTRIBUTE_CREATIVE_SEQUENCE)
                // A missing sequence leaves the field untouched. A present but unparsable one,
                // such as "abc", sets it to 0 if it is still null.
                sequence?.let {
                    try {
                        creative.sequence = Integer.parseInt(sequence)
                    } catch (ex: Exception) {
                        /* an invalid sequence falls back to 0 below */
                    }
                    if (creative.sequence == null) creative.sequence = 0
                }
            }
            ParserEvent.START_ELEMENT -> {
                val subtreeRoute = ParserContext.addTagToRoute(
                    route,
                    TAG_CREATIVE
                )
                // This is a substring test on the route, so any route containing "InLine" counts.
                val isInLine = route.contains("InLine")
                when (logger.name) {
                    "Linear" -> {
                        linearParser = vastParser.parseElement(
                            LinearParser::class.java,
                            subtreeRoute
                        )
                        // A later Linear element replaces an earlier one. The same holds for
                        // NonLinearAds and CompanionAds below.
                        creative.linear =
                            if (linearParser != null) linearParser!!.encapsulatedValue else null
                    }
                    "NonLinearAds" -> {
                        nonLinearParser = vastParser.parseElement(
                            NonLinearAdsParser::class.java,
                            subtreeRoute
                        )
                        creative.nonLinearAds =
                            if (nonLinearParser != null) nonLinearParser!!.encapsulatedValue else null
                    }
                    "CompanionAds" -> {
                        companionAdsParser = vastParser.parseElement(
                            CompanionAdsParser::class.java,
                            subtreeRoute
                        )
                        creative.companionAds =
                            if (companionAdsParser != null) companionAdsParser!!.encapsulatedValue else null
                    }
                    TAG_CREATIVE_EXTENSIONS -> if (isInLine) {
                        creativeExtensionDepth++
                        if(creative.creativeExtensions == null) creative.creativeExtensions = mutableListOf()
                    }
                    // A depth of exactly 1 means the element sits directly inside one
                    // CreativeExtensions. Elements at any other depth are skipped.
                    CreativeExtensionParser.TAG_CREATIVE_EXTENSION -> if(isInLine && creativeExtensionDepth==1) {
                        val creativeExtension = vastParser.parseElement(CreativeExtensionParser::class.java,
                            ParserContext.addTagToRoute(subtreeRoute,TAG_CREATIVE_EXTENSIONS))
                        creativeExtension.encapsulatedValue?.let {
                            creative.creativeExtensions?.add(it)
                        }
                    }
                    "UniversalAdId" -> if (isInLine) creative.universalAdId =
                        vastParser.parseElement(
                            UniversalAdIdParser::class.java,
                            subtreeRoute
                        ).encapsulatedValue
                    else -> {}
                }
            }
            ParserEvent.END_TAG -> {
                var isInLine = route.contains("InLine")
                when (logger.name) {
                    TAG_CREATIVE_EXTENSIONS -> {
                        if (isInLine) {
                            creativeExtensionDepth--
                        }
                    }
                    TAG_CREATIVE -> {
                    // only check for content in case of InLine
                        // valid is only used for InLine
                        if (isInLine) {
                            // without a Linear/NonLinearAds/CompanionAds element the creative is not valid
                            if(creative.linear==null && creative.nonLinearAds==null && creative.companionAds==null) {
                                valid = false
                            }
                            // essential content means there is a linear or nonLinearAds
                            essentialValid = (creative.linear != null || creative.nonLinearAds != null)
                        }
                        // The XML string is captured for every creative, whether or not it is
                        // valid.
                        creative.xmlString =
                            ElementParser.obtainXmlString(vastParser.xmlString, startColumn, logger.columnNumber)
                    }
                }
            }
            else -> {}
        }
    }
}
