/*
 * Defines a closed set of tag-parsing exceptions: two build their message from the offending value
 * or child tag and the parent tag, and one carries no message.
 */
package com.obleno.obfuscated.parseerrors

sealed class TagParseException : Exception {
    constructor() : super()
    constructor(message: String) : super(message)

    class UnexpectedTagValueException : TagParseException {
        // For example, value x and tag y give "Unexpected value x for <y> tag".
        constructor(unexpectedTagValue: String, tag: String) :
            super("Unexpected value " + unexpectedTagValue + " for <" + tag + "> tag")
        constructor(message: String) : super(message)
    }

    class UnexpectedChildTagException : TagParseException {
        constructor(unexpectedTag: String, parentTag: String) :
            super("Unexpected tag <" + unexpectedTag + "> found as child of <" + parentTag + "> tag")
        constructor(message: String) : super(message)
    }

    class GenericParseException : TagParseException()
}
