package vast.xml

import app.vast.parser.CreativeExtensionParser

import com.obleno.obfuscated.parseerrors.ParserEvent
import com.obleno.obfuscated.parseerrors.TagParseException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * This class is a wrapper for [XmlPullParser].
 * It throws implementation specific parsing exceptions and makes the code for parsing children more readable.
 */
class ParserContext(rawXmlString: String) {

    /**
     * Builds the route string that parseElement passes to each element.
     */
    companion object {
        //appends a tag to a route
        fun addTagToRoute(route: String, tag: String): String {
            // For example, addTagToRoute("VAST", "Ad") returns "VAST -> Ad".
            return route + " -> " + tag
        }
    }

    //remove all newlines from the raw XML
    internal val xmlString = rawXmlString.replace("\n", "")

    //created when parsing starts
    internal lateinit var parser: XmlPullParser

    //the element parsers read the pull parser under these names too
    internal val vastParser: XmlPullParser get() = parser
    internal val xmlPullParser: XmlPullParser get() = parser

    /**
     * This function sets up XML parsing.
     *
     * This function makes sure that the root XML element is the one we expect and
     * parses it into an instance of [classT].
     */
    internal fun <T : ElementParser<*>> parse(classT: Class<T>, tagString: String): T {
        //the creative extension values are parsed separately from the rest of the document
        CreativeExtensionParser.parseCreativeExtensionValues(xmlString)

        //prepare XML deserializer
        val xmlFactory = XmlPullParserFactory.newInstance()
        // A new parser is made on every call, and the other methods read it, so they work only
        // after parse has started.
        parser = xmlFactory.newPullParser()

        //we use the "use" function to manage the ByteArrayInputStream and close it properly
        return xmlString.byteInputStream().use {
            // With namespaces off, a prefixed name such as "a:b" is matched as the whole string
            // against tagString.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            // A null encoding lets the parser work out the encoding from the document itself.
            parser.setInput(it, null)

            // Parse the root element
            return parseRootElement(classT, tagString)

        }
    }

    //we have a separate method for the root element in order to not require a route for it
    @PublishedApi
    internal fun <T: ElementParser<*>> parseRootElement(classType: Class<T>, tag: String): T {
        //make sure document starts
        parser.require(XmlPullParser.START_DOCUMENT, null, null)
        //move to first child
        parser.next()
        //make sure we're still at start of the root tag
        parser.require(XmlPullParser.START_TAG, null, null)
        //make sure root tag is the correct one
        return if (parser.name == tag) {
            // The root element gets an empty route.
            val parsedElement = parseElement(classType,
                "")
            //make sure we've reached the end of the root tag and then the end of the document
            parser.require(XmlPullParser.END_TAG, null, null)
            parser.next()
            // Any element or text after the root's closing tag makes this require throw.
            parser.require(XmlPullParser.END_DOCUMENT, null, null)
            parsedElement
        } else {
            //there must be only one root child in each XML document
            throw TagParseException.UnexpectedChildTagException("Unexpected tag <${parser.name}> found " +
                    "instead of <$tag>")
        }
    }


    /**
     * This functions handles all the boilerplate code for parsing VAST document elements that are parsed using
     * instances of ElementParsers.
     */
    internal fun <T: ElementParser<*>> parseElement(classT: Class<T>, route: String): T {
        //make sure we're at the start of an element
        parser.require(XmlPullParser.START_TAG, null, null)
        //invoke constructor of the element
        val instance = classT.newInstance()
        //let the created Element know that the opening tag was found
        instance.onVastParserEvent(this, ParserEvent.START_TAG_EVENT, route)

        //store tagName of beginning tag for tags without nested elements
        val tagName = parser.name

        //traverse the !direct children of this tag that we're in
        while (!(parser.eventType == XmlPullParser.END_TAG && parser.name == tagName)){
            // The loop ends on the first closing tag with this element's name. A nested child with
            // the same name must be consumed by the instance on NEXT_TAG_EVENT, or its closing tag
            // would end this element early. END_DOCUMENT and other events throw.
            val event = when (parser.next()) {
                XmlPullParser.START_TAG -> ParserEvent.NEXT_TAG_EVENT
                XmlPullParser.END_TAG -> ParserEvent.END_TAG_EVENT
                XmlPullParser.TEXT -> ParserEvent.TEXT_TAG_EVENT
                else -> throw TagParseException.GenericParseException()
            }
            //call the function to which the parser passes up the next XML events
            instance.onVastParserEvent(this, event, route)
        }
        //this is only reached after we've reached the closing tag for this element
        return instance
    }

    /**
     * This function handles parsing for all [String] values.
     */
    internal fun parseStringElement(): String? {
        // Stays null for an empty element such as <a/> or <a></a>.
        var textContent : String? = null
        //make sure we're at the start of an element
        parser.require(XmlPullParser.START_TAG, null, null)
        //traverse the children of this tag that we're in
        while (!(parser.eventType == XmlPullParser.END_TAG)){
            when (parser.next()) {
                // A child element is not allowed inside a string value.
                XmlPullParser.START_TAG -> throw TagParseException.GenericParseException()
                XmlPullParser.END_TAG -> break
                XmlPullParser.TEXT -> if (textContent == null) {
                    textContent = parser.text
                } else {
                    // A second text event for the same element is not allowed.
                    throw TagParseException.GenericParseException()
                }
                else -> throw TagParseException.GenericParseException()
            }
        }
        // For example, "  x " becomes "x".
        return textContent?.trim()
    }
}
