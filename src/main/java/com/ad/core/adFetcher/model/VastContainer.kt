package com.ad.core.adFetcher.model

import app.vast.parser.VastElement
import vast.xml.ParserContext

/**
 * The root <VAST> element: its version, its ads and the error URLs of an empty response.
 */
data class VastContainer @JvmOverloads constructor(
    var version: String? = null,
    var ads: MutableList<Ad>? = null,
    var errorList: MutableList<String>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface {

    /** Parses a VAST document; build() gives null when the text is no valid VAST. */
    class Builder {
        /**
         * Null until vastXMLContentString is called, so build() before that gives null.
         */
        private var xml: String? = null

        fun vastXMLContentString(xmlString: String): Builder {
            xml = xmlString
            return this
        }

        /**
         * A missing text and any exception from the parser both give null, so callers test for
         * null rather than catch.
         */
        fun build(): VastContainer? {
            val text = xml ?: return null
            return try {
                ParserContext(text).parse(VastElement::class.java, VastElement.TAG_VAST).encapsulatedValue
            } catch (e: Exception) {
                null
            }
        }
    }
}
