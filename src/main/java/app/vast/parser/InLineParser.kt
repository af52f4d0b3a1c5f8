/*
 * Assembles one InLine ad from its child elements and decides at the closing tag whether the ad
 * can be used. Child start tags are dispatched by name. Plain values are read with
 * parseStringElement, structured ones go to other ElementParser types through
 * vastParser.parseElement, and wrapper tags only create lists or change the Creatives depth. At
 * the InLine end tag, the impressions, the creatives and the parsers kept for them set the valid
 * flag, and once that flag is false encapsulatedValue yields null.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.InLine
import com.obleno.obfuscated.parseerrors.ParserEvent
import com.obleno.obfuscated.parseerrors.TagParseException
import vast.xml.ElementParser
import vast.xml.ParserContext

class InLineParser: ElementParser<InLine> {

    companion object {
        const val TAG_IN_LINE = "InLine"
        const val TAG_AD_SERVING_ID = "AdServingId"
        const val TAG_AD_TITLE = "AdTitle"
        const val TAG_DESCRIPTION = "Description"
        const val TAG_CREATIVES = "Creatives"
        const val TAG_ERROR = "Error"
        const val TAG_EXPIRES = "Expires"
        const val TAG_AD_VERIFICATIONS = "AdVerifications"
        const val TAG_EXTENSIONS = "Extensions"
    }

    private val inLine = InLine()
    /**
     * Holds the parser of each creative added to inLine.creatives, in the same order, so that
     * essentialValid can be checked when InLine closes.
     */
    private val creativeParsers = mutableListOf<CreativeParser>()
    private var columnNumber: Int? = null
    private var creativesDepth = 0 //Nesting depth of Creatives tags; a Creative is only taken at depth 1.
    /**
     * Starts true and is only ever set to false, at the InLine end tag; nothing sets it back.
     */
    private var valid = true

    override val encapsulatedValue: InLine? get() {
        return if (valid) inLine else null
    }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
            }
            ParserEvent.END_TAG -> {
                when {
                    // Pairs with the increment on the Creatives start tag, so leaving a Creatives
                    // block lowers the depth again, for example from 1 to 0.
                    parser.name == TAG_CREATIVES -> creativesDepth--
                    parser.name == TAG_IN_LINE -> {
                        if (inLine.impressions.isEmpty()) {
                            valid = false
                        }
                        // Both branches can only clear valid. An empty creative list fails through
                        // the else branch without consulting creativeParsers.
                        if (inLine.creatives.isNotEmpty()) {
                            //InLine is valid only if at least one of its creatives is essentially valid
                            if (creativeParsers.none { it.essentialValid }) {
                                valid = false
                            }
                        } else {
                            valid = false
                        }
                        // Computed whether or not the InLine turned out valid, from the column
                        // saved at START to the column of the end tag.
                        inLine.xmlString = ElementParser.obtainXmlString(
                            vastParser.xmlString,
                            columnNumber,
                            parser.columnNumber
                        )
                    }
                }
            }
            ParserEvent.TEXT -> {
                val textContent = parser.text.trim()
            }
            ParserEvent.CHILD_START_TAG -> {
                // Children are parsed with routes extended by InLine, and list items are also
                // extended by their wrapper tag name.
                val newRoute = ParserContext.addTagToRoute(route, TAG_IN_LINE)
                when (parser.name) {
                    TAG_AD_SERVING_ID -> inLine.adServingId = vastParser.parseStringElement().orEmpty()
                    // The wrapper only creates the list. An Extension seen before any Extensions
                    // tag is still parsed, but the safe call drops it because the list is still
                    // null.
                    TAG_EXTENSIONS -> {
                        if (inLine.extensions == null) {
                            inLine.extensions = mutableListOf()
                        }
                    }
                    TAG_AD_VERIFICATIONS -> {
                        if (inLine.adVerifications == null) {
                            inLine.adVerifications = mutableListOf()
                        }
                    }
                    "Extension" -> {
                        vastParser.parseElement(ExtensionElement::class.java, ParserContext.addTagToRoute(newRoute, TAG_EXTENSIONS)).encapsulatedValue?.let {
                            inLine.extensions?.add(it)
                        }
                    }
                    AdvertiserParser.TAG_ADVERTISER -> inLine.advertiser = vastParser.parseElement(AdvertiserParser::class.java, newRoute).encapsulatedValue
                    "Verification" -> {
                        val verification = vastParser.parseElement(VerificationParser::class.java, ParserContext.addTagToRoute(newRoute, TAG_AD_VERIFICATIONS)).encapsulatedValue
                        verification?.let {
                            inLine.adVerifications?.add(it)
                        }
                    }
                    "AdSystem" -> inLine.adSystem = vastParser.parseElement(AdSystemParser::class.java, newRoute).encapsulatedValue
                    TAG_AD_TITLE -> inLine.adTitle = vastParser.parseStringElement().orEmpty()
                    TAG_DESCRIPTION -> inLine.description = vastParser.parseStringElement()
                    TAG_EXPIRES -> {
                        val expires = vastParser.parseStringElement().orEmpty()
                        try {
                            // The string must be a plain integer for toInt: "30" gives 30, while
                            // "abc" or a missing value (turned into an empty string) throws
                            // NumberFormatException. That exception is rethrown as
                            // UnexpectedTagValueException carrying the raw text.
                            inLine.expires = expires.toInt()
                        } catch (e: java.lang.NumberFormatException) {
                            throw TagParseException.UnexpectedTagValueException(expires, TAG_EXPIRES)
                        }
                    }
                    "Pricing" -> inLine.pricing = vastParser.parseElement(PricingParser::class.java, newRoute)
                            .encapsulatedValue
                    SurveyParser.TAG_SURVEY -> inLine.survey = vastParser.parseElement(SurveyParser::class.java, newRoute).encapsulatedValue
                    "Impression" -> {
                        vastParser.parseElement(ImpressionParser::class.java, newRoute).encapsulatedValue?.let {
                            inLine.impressions.add(it)
                        }
                    }
                    "Category" -> {
                        vastParser.parseElement(CategoryHandler::class.java, newRoute).encapsulatedValue?.let {
                            // Unlike errors, the categories list is created only once a category
                            // has been parsed, so it stays null if every Category yields null.
                            if (inLine.categories == null) {
                                inLine.categories = mutableListOf()
                            }
                            inLine.categories?.add(it)
                        }
                    }
                    "ViewableImpression" -> {
                        inLine.viewableImpression = vastParser.parseElement(ViewableImpressionParser::class.java, newRoute)
                            .encapsulatedValue
                    }
                    TAG_ERROR -> {
                        // The list is created even when parseStringElement returns null, so an
                        // InLine whose Error tags yield nothing still gets an empty, non-null
                        // list.
                        if (inLine.errors == null) {
                            inLine.errors = mutableListOf()
                        }
                        vastParser.parseStringElement()?.let {
                            inLine.errors?.add(it)
                        }
                    }
                    TAG_CREATIVES -> creativesDepth++
                    "Creative" -> {
                        // Only a Creative directly under one open Creatives block is taken. Depth
                        // 0 (outside any Creatives) and depth 2 (a Creatives nested inside
                        // another) are both skipped.
                        if (creativesDepth == 1) {
                            val creativeParser = vastParser.parseElement(CreativeParser::class.java, ParserContext.addTagToRoute(newRoute, TAG_CREATIVES))
                            // A creative whose parser yields null is neither stored nor counted in
                            // creativeParsers, so it cannot make the InLine valid.
                            creativeParser.encapsulatedValue?.let {
                                inLine.creatives.add(it)
                                creativeParsers.add(creativeParser)
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
