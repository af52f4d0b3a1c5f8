package vast.xml

import com.obleno.obfuscated.parseerrors.ParserEvent

/**
 * A parser for one VAST element: ParserContext creates it at the element's start tag and passes it
 * each event until the element's end tag; encapsulatedValue is the parsed element, or null when
 * the element is invalid.
 */
interface ElementParser<T> {

    val encapsulatedValue: T?

    fun onVastParserEvent(vastParser: ParserContext, vastParserEvent: ParserEvent, route: String)

    companion object {
        /**
         * The text of one element in the (single line) document: from the '<' of the start tag,
         * whose end is at startColumn, to the end of the end tag at endColumn (1-based columns).
         */
        fun obtainXmlString(xmlString: String, startColumn: Int?, endColumn: Int?): String {
            // A missing column gives the empty string.
            if (startColumn == null || endColumn == null) return ""
            // The end is clamped to the string's length, so a column past the end does not throw.
            val end = minOf(endColumn - 1, xmlString.length)
            // Searches back from just before startColumn for the start tag's '<'. In
            // "<a><b>1</b></a>", startColumn 7 and endColumn 12 give "<b>1</b>".
            val start = xmlString.lastIndexOf('<', minOf(startColumn - 2, xmlString.length - 1))
            // No '<' found, or a start not before the end, gives "" rather than an exception.
            return if (start in 0 until end) xmlString.substring(start, end) else ""
        }
    }
}
