package com.bratebex.listen.model;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One in-stream event of the event feed: the full-screen HTML that InStreamActivity shows.
 */
public class EventItem
{
    public Element element = null;
    public String fullscreenhtml = null;

    /**
     * Reads the text of the event's fullscreenhtml element; without one the field stays null, which
     * closes the in-stream screen.
     */
    public void populate(Element itemElement)
    {
        element = itemElement;
        // getElementsByTagName searches all descendants, and only the first match is read.
        NodeList nodes = element.getElementsByTagName("fullscreenhtml");
        // A repeat call on an element without fullscreenhtml keeps the text from the earlier call.
        if (nodes.getLength() > 0)
        {
            fullscreenhtml = nodes.item(0).getTextContent();
        }
    }
}
