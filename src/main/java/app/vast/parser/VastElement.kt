/*
 * Parses the root VAST or DAAST element into a VastContainer. Each Ad child is parsed by AdParser
 * and each Error child is read as a string, and both are appended to lists created on first use.
 * At the root end tag the container counts as valid only if it holds at least one ad or one error,
 * and its XML snippet is stored. encapsulatedValue returns null for an invalid container.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.VastContainer
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class VastElement : ElementParser<VastContainer?> {

    private var columnNumber: Int? = null
    /**
     * Starts true and is cleared only at the VAST or DAAST end tag.
     */
    private var valid: Boolean = true
    private val vastContainer: VastContainer = VastContainer()

    override val encapsulatedValue: VastContainer?
        get() =  if (valid) vastContainer else null

    override fun onVastParserEvent(
        vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                vastContainer.version = parser.getAttributeValue(null, ATTRIBUTE_VAST_VERSION)
            }

            ParserEvent.TEXT -> {}
            ParserEvent.END -> {
                when (parser.name) {
                    TAG_VAST -> {
                        run {
                            // Invalid only when both lists are null or empty. A VAST element with
                            // a single Error and no Ad stays valid, while one with neither becomes
                            // null to callers.
                            if (vastContainer.ads.isNullOrEmpty()) {
                                if (vastContainer.errorList.isNullOrEmpty()) {
                                    valid = false
                                }
                            }
                            vastContainer.xmlString = obtainXmlString(
                                vastParser.xmlString, columnNumber, parser.columnNumber,
                            )
                        }
                    }
                    // DAAST roots get the same validity check and snippet as VAST roots.
                    TAG_DAAST -> {
                        run {
                            if (vastContainer.ads.isNullOrEmpty()) {
                                if (vastContainer.errorList.isNullOrEmpty()) {
                                    valid = false
                                }
                            }
                            vastContainer.xmlString = obtainXmlString(
                                vastParser.xmlString,
                                columnNumber,
                                parser.columnNumber
                            )
                        }
                    }
                }
            }

            ParserEvent.START_ELEMENT -> {
                val name = parser.name
                // Child routes always append VAST, even when the root tag is DAAST.
                val vastRoute = ParserContext.addTagToRoute(route, TAG_VAST)
                when (name) {
                    "Ad" -> {
                        val adParser =
                            vastParser.parseElement(
                                AdParser::class.java,
                                vastRoute,
                            )
                        val ad = adParser.encapsulatedValue
                        // A null ad returns from this handler early and leaves ads unchanged, so
                        // no empty list is created for it.
                        if (ad == null) return
                        if (vastContainer.ads == null) {
                            vastContainer.ads = ArrayList()
                        }

                        val list = vastContainer.ads ?: return
                        list.add(ad)
                    }

                    "Error" -> {
                        // Error text is read by the context as a plain string, and a null result
                        // is dropped the same way as a null ad.
                        val error = vastParser.parseStringElement()
                        if (error == null) return

                        if (vastContainer.errorList == null) {
                            vastContainer.errorList = ArrayList()
                        }

                        val list=  vastContainer.errorList ?: return
                        list.add(error)
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }
    companion object{
        const val TAG_VAST: String  = "VAST"
        const val TAG_DAAST: String = "DAAST"
        const val TAG_ERROR: String = "Error"
        const val ATTRIBUTE_VAST_VERSION = "version"

    }



}
