package com.obleno.obfuscated.parseerrors

/**
 * The events that vast.xml.ParserContext hands to each element parser, in this order: the element's
 * own start tag, the start tag of a direct child, a text node, an end tag.
 */
enum class ParserEvent {
    START_TAG_EVENT,
    NEXT_TAG_EVENT,
    TEXT_TAG_EVENT,
    END_TAG_EVENT;

    /** The other names under which the parsers name the same events. */
    companion object {
        /**
         * These are the same instances as the constants, so == and when treat an alias and its
         * original alike.
         */
        @JvmField val START = START_TAG_EVENT
        @JvmField val START_ELEMENT = NEXT_TAG_EVENT
        @JvmField val CHILD_START_TAG = NEXT_TAG_EVENT
        @JvmField val TEXT = TEXT_TAG_EVENT
        @JvmField val END = END_TAG_EVENT
        @JvmField val END_TAG = END_TAG_EVENT
    }
}

typealias b_2 = ParserEvent
