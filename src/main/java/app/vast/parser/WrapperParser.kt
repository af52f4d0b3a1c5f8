/*
 * Builds a Wrapper model from a Wrapper element by reacting to its start tag, its child start tags
 * and its end tags. Attributes are read at the start. Child elements are dispatched to their own
 * parsers or to parseStringElement with a route under Wrapper. Depth counters for Creatives and
 * AdVerifications decide when Creative and Verification children are taken. At the closing Wrapper
 * tag the raw XML is captured, and a Wrapper whose ad tag URI is empty is marked inactive, so
 * encapsulatedValue yields null.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.Wrapper
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.parseerrors.b_2
import vast.xml.ElementParser
import vast.xml.ParserContext

class WrapperParser : ElementParser<Wrapper> {

    private var column: Int? = null

    /**
     * Number of currently open Creatives and AdVerifications containers, raised on their child
     * start tag and lowered on their end tag.
     */
    private var creativesDepth = 0
    private var adVerificationsDepth = 0

    private val wrapper = Wrapper()
    private var active = true

    override fun onVastParserEvent(parserContext: ParserContext, vastParserEvent: b_2, route: String) {
        val parser = parserContext.xmlPullParser
        // Event ordinals: 0 = start tag, 1 = child start tag, 2 = text, 3 = end tag
        when (vastParserEvent.ordinal) {

            0 -> {
                column = parser.columnNumber

                // Missing attributes fall back to fixed defaults: followAdditionalWrappers is true
                // and allowMultipleAds is false, while fallbackOnNoAd stays null.
                wrapper.followAdditionalWrappers = parser.getAttributeValue(null, ATTRIBUTE_FOLLOW_ADDITIONAL_WRAPPERS)?.toBooleanPermissive() ?: true
                wrapper.allowMultipleAds = parser.getAttributeValue(null, ATTRIBUTE_ALLOW_MULTIPLE_ADS)?.toBooleanPermissive() ?: false
                wrapper.fallbackOnNoAd = parser.getAttributeValue(null, ATTRIBUTE_FALLBACK_ON_NO_AD)?.toBooleanPermissive()
            }

            3 -> {
                when (parser.name) {

                    TAG_WRAPPER -> {
                        // vastAdTagUri is empty here when the VASTAdTagURI text was empty or
                        // parseStringElement returned null, since null is stored as an empty
                        // string. Such a Wrapper is withheld, but its XML is still captured.
                        if (wrapper.vastAdTagUri.isEmpty()) active = false
                        wrapper.xmlString = ElementParser.obtainXmlString(parserContext.xmlString, column, parser.columnNumber)
                    }

                    TAG_CREATIVES -> {
                        creativesDepth--
                    }

                    TAG_AD_VERIFICATIONS -> {
                        adVerificationsDepth--
                    }
                }
            }

            1 -> {
                val rootRoute = ParserContext.addTagToRoute(route, TAG_WRAPPER)

                when (parser.name) {

                    "AdSystem" -> {
                        wrapper.adSystem = parserContext.parseElement(AdSystemParser::class.java, rootRoute)
                            .encapsulatedValue
                    }

                    "Impression" -> {
                        parserContext.parseElement(ImpressionParser::class.java, rootRoute).encapsulatedValue?.let {
                            if (wrapper.impressions == null) {
                                wrapper.impressions = ArrayList()
                            }
                            wrapper.impressions?.add(it)
                        }
                    }

                    "ViewableImpression" -> {
                        wrapper.viewableImpression = parserContext.parseElement(ViewableImpressionParser::class.java, rootRoute).encapsulatedValue
                    }

                    TAG_VAST_AD_TAG_URI -> {
                        wrapper.vastAdTagUri = parserContext.parseStringElement() ?: ""
                    }

                    "Pricing" -> {
                        wrapper.pricing = parserContext.parseElement(PricingParser::class.java, rootRoute).encapsulatedValue
                    }

                    TAG_AD_VERIFICATIONS -> {
                        // The list is created on the container rather than on the first item, so
                        // an AdVerifications element with no usable Verification still yields an
                        // empty list, not null.
                        adVerificationsDepth++
                        if (wrapper.adVerifications == null) {
                            wrapper.adVerifications = ArrayList()
                        }
                    }

                    "Verification" -> {
                        // Verifications are taken only while exactly one AdVerifications container
                        // is open; one at depth 0 or inside a nested AdVerifications is ignored.
                        // Their route has AdVerifications appended after Wrapper.
                        if (adVerificationsDepth == 1) {
                            parserContext
                                .parseElement(
                                    VerificationParser::class.java,
                                    ParserContext.addTagToRoute(rootRoute, TAG_AD_VERIFICATIONS)
                                ).encapsulatedValue?.let {
                                    wrapper.adVerifications?.add(it)
                                }
                        }
                    }

                    TAG_CREATIVES -> {
                        creativesDepth++
                        if (wrapper.creatives == null) {
                            wrapper.creatives = ArrayList()
                        }
                    }

                    "Creative" -> {
                        // The same rule applies to Creative: for example, a Creative directly
                        // under Wrapper sees creativesDepth 0 and is skipped.
                        if (creativesDepth == 1) {
                            parserContext.parseElement(CreativeParser::class.java, ParserContext.addTagToRoute(rootRoute, TAG_CREATIVES))
                                .encapsulatedValue?.let {
                                    wrapper.creatives?.add(it)
                                }
                        }
                    }

                    "Extensions" -> {
                        if (wrapper.extensions == null) {
                            wrapper.extensions = ArrayList()
                        }
                    }

                    "Extension" -> {
                        // Extension is parsed even without a preceding Extensions tag, but it is
                        // kept only if the extensions list is non-null, and the Extensions start
                        // tag makes it so.
                        val extension = parserContext.parseElement(ExtensionElement::class.java, ParserContext.addTagToRoute(rootRoute, TAG_EXTENSIONS))
                            .encapsulatedValue
                        extension?.let {
                            wrapper.extensions?.add(it)
                        }
                    }

                    "BlockedAdCategories" -> {
                        parserContext.parseElement(BlockedAdCategoriesParser::class.java, rootRoute).encapsulatedValue?.let {
                            if (wrapper.blockedAdCategories == null) {
                                wrapper.blockedAdCategories = ArrayList()
                            }
                            wrapper.blockedAdCategories?.add(it)
                        }
                    }

                    TAG_ERROR -> {
                        if (wrapper.errors == null) {
                            wrapper.errors = ArrayList()
                        }
                        val error = parserContext.parseStringElement()
                        // A null error string is stored as an empty string, so every Error child
                        // adds one entry.
                        wrapper.errors?.add(error ?: "")
                    }
                }
            }

        }
    }

    /**
     * Returns null when the end-tag check found no ad tag URI; before the closing tag active is
     * still true, so the partly filled model is returned.
     */
    override val encapsulatedValue: Wrapper? get() {
        if (!active) return null

        return wrapper
    }

    companion object {
        const val TAG_WRAPPER = "Wrapper"
        const val TAG_VAST_AD_TAG_URI = "VASTAdTagURI"
        const val TAG_AD_VERIFICATIONS = "AdVerifications"
        const val TAG_CREATIVES = "Creatives"
        const val TAG_EXTENSIONS = "Extensions"
        const val TAG_ERROR = "Error"

        const val ATTRIBUTE_ALLOW_MULTIPLE_ADS = "allowMultipleAds"
        const val ATTRIBUTE_FOLLOW_ADDITIONAL_WRAPPERS = "followAdditionalWrappers"
        const val ATTRIBUTE_FALLBACK_ON_NO_AD = "fallbackOnNoAd"
    }
}
