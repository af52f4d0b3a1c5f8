/*
 * Builds one CreativeExtension from a CreativeExtension element: START stores the type attribute
 * and all other attributes, and END_TAG fills the inner content and the element's XML. The inner
 * content does not come from parser events. It comes from a list held in the companion object,
 * which parseCreativeExtensionValues fills from the raw document beforehand. Each END_TAG takes
 * the next entry, so extensions are matched to values purely by document order. The list and its
 * index are shared by every instance.
 */
package app.vast.parser

import vast.xml.ElementParser
import vast.xml.ParserContext
import com.ad.core.adFetcher.model.CreativeExtension
import com.obleno.obfuscated.parseerrors.ParserEvent

internal class CreativeExtensionParser : ElementParser<CreativeExtension> {
    override val encapsulatedValue: CreativeExtension?
        get() {
            return extension
        }

    private val extension = CreativeExtension()
    private var startColumn: Int? = null

    companion object {
        const val TAG_CREATIVE_EXTENSION = "CreativeExtension"
        const val ATTRIBUTE_CREATIVE_EXTENSION_TYPE = "type"

        /**
         * Index of the next unused entry in valuesList. It is reset to 0 only by
         * parseCreativeExtensionValues and advanced by each END_TAG.
         */
        var valuesIndex : Int = 0
        val valuesList : MutableList<String> = mutableListOf()
        /**
         * Matches from an opening CreativeExtension tag to the nearest closing one. The tempered
         * dot stops a match from running past the first closing tag.
         */
        private val extensionPattern = Regex("<\\s*CreativeExtension(\\s[^>]*)?>((?!</\\s*CreativeExtension\\s*>).)*</\\s*CreativeExtension\\s*>", RegexOption.DOT_MATCHES_ALL)

        // Collects the inner content of every CreativeExtension element; END_TAG events consume them in order
        fun parseCreativeExtensionValues(xml: String) {
            valuesList.clear()
            valuesIndex = 0
            var match = extensionPattern.find(xml)
            while (match != null) {
                // Inner content runs from just after the first '>' to the last '<'. For
                // <CreativeExtension type="a">xyz</CreativeExtension> this yields xyz.
                val s = match.value.indexOf('>')+1
                val e = match.value.lastIndexOf('<')
                valuesList.add(match.value.substring(maxOf(s,0),maxOf(e,0)))
                match = match.next()
            }
        }
    }

    override fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String) {
        val logger = vastParser.xmlPullParser
        when (vastParserEvent) {
            ParserEvent.START -> if (logger.name == TAG_CREATIVE_EXTENSION) {
                // Recorded so END_TAG can pass both columns to obtainXmlString.
                startColumn = logger.columnNumber
                for (i in 0 until logger.attributeCount) {
                    // The type attribute goes to extension.type, and every other attribute is kept
                    // by name in extension.attributes.
                    if (logger.getAttributeName(i) == ATTRIBUTE_CREATIVE_EXTENSION_TYPE) extension.type =
                        logger.getAttributeValue(i) else extension.attributes[logger.getAttributeName(i)] =
                        logger.getAttributeValue(i)
                }
            }
            ParserEvent.TEXT -> {

            }
            ParserEvent.END_TAG -> if (logger.name == TAG_CREATIVE_EXTENSION) {
                // When there are more extension elements than collected values, value is left
                // unset rather than failing.
                if (valuesIndex < valuesList.size) {
                    extension.value = valuesList[valuesIndex]
                    valuesIndex++
                }
                extension.xmlString =
                    ElementParser.obtainXmlString(vastParser.xmlString, startColumn, logger.columnNumber)
            }
            else -> {}
        }
    }
}
