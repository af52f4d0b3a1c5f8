package advert;

/**
 * A feed whose body is XML: Feed's parseData(InputStream) wraps the body in an InputSource and
 * subclasses parse it in parseData(InputSource) with the feed's DocumentBuilder.
 */
public class XmlFeed<CacheResult> extends Feed<CacheResult> {

    public XmlFeed() {
        // XmlFeed has no fields, so the early call to setContentType from Feed's constructor needs
        // none of its own.
        super();
    }

    /**
     * Replaces the defaults from Feed, because the Feed constructor calls this override.
     */
    public void setContentType() {
        addHeader("Accept", "application/xml, text/xml");
    }
}
