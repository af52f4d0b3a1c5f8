/*
 * Parses an Extension element into a VastExtension, taking its type attribute, its trimmed text
 * and its XML snippet, and hands nested Verification elements to VerificationParser.
 * adVerificationsDepth ties START_ELEMENT and END together: opening AdVerifications raises it,
 * closing it lowers it, and Verification children are parsed only while it equals one. The counter
 * and the extension live on the instance, so they carry across every event this parser receives.
 */
package app.vast.parser

import com.ad.core.adFetcher.model.VastExtension
import com.obleno.obfuscated.parseerrors.ParserEvent
import vast.xml.ElementParser
import vast.xml.ElementParser.Companion.obtainXmlString
import vast.xml.ParserContext

class ExtensionElement : ElementParser<VastExtension?> {

    private var columnNumber: Int? = null
    /**
     * Number of AdVerifications tags currently open inside this extension; zero outside any.
     */
    private var adVerificationsDepth: Int = 0
    private val vastExtension: VastExtension = VastExtension()

    override val encapsulatedValue: VastExtension?
        get() = vastExtension

    override fun onVastParserEvent(
        vastParser: ParserContext,
        vastParserEvent: ParserEvent,
        route: String,
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            ParserEvent.START -> {
                columnNumber = parser.columnNumber
                vastExtension.type = parser.getAttributeValue(null, ATTRIBUTE_TYPE)
            }
            ParserEvent.TEXT -> vastExtension.value = parser.text.trim()
            ParserEvent.END -> when (parser.name) {
                TAG_EXTENSION -> {
                    vastExtension.xmlString = obtainXmlString(
                        vastParser.xmlString, columnNumber, parser.columnNumber
                    )
                }
                "AdVerifications" -> --adVerificationsDepth
            }

            ParserEvent.START_ELEMENT -> {
                val routeTag = ParserContext.addTagToRoute(route, TAG_EXTENSION)
                when (parser.name) {
                    "AdVerifications" -> {
                        ++adVerificationsDepth
                        // The list is created on the first AdVerifications only, so a second
                        // sibling AdVerifications appends to the same list instead of replacing
                        // it.
                        if (vastExtension.adVerifications == null) {
                            vastExtension.adVerifications = arrayListOf()
                        }
                    }
                    // Only Verification elements directly inside the outermost AdVerifications are collected
                    "Verification" -> if (adVerificationsDepth == 1) {
                        // Example: Extension > AdVerifications > AdVerifications > Verification
                        // gives depth 2, so that Verification is skipped. Once the inner tag
                        // closes, depth is back to 1 and later siblings are parsed. The child
                        // route appends Extension, then AdVerifications.
                        val verificationParser = vastParser.parseElement(
                            VerificationParser::class.java,
                            ParserContext.addTagToRoute(routeTag, "AdVerifications")
                        )
                        val verification = verificationParser.encapsulatedValue
                        if (verification != null) {
                            vastExtension.adVerifications?.add(verification)
                        }
                    }
                }
            }
            else -> {}
        }

    }

    companion object {
        const val TAG_EXTENSION = "Extension"
        const val ATTRIBUTE_TYPE = "type"
    }
}
