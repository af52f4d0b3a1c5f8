/*
 * Parses a fetched XML document. When its root element is named instream in any letter case, it
 * fills an EventItem from that root and notifies observers with the item's fullscreenhtml value.
 * Any other root produces no notification, and parse or read errors are only logged.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.io.IOException;

import advert.Feed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.media.Logger;

public class EventFeed extends Feed
{
    private ListenMainApplication app = ListenMainApplication.getInstance();

    @Override
    public void parseData(InputSource inputSource)
    {
        Logger.d("PRE parseData()");

        try
        {
            Document doc = builder.parse(inputSource);
            Element element = doc.getDocumentElement();

            if (element.getNodeName().equalsIgnoreCase("instream"))
            {
                Logger.d("PRE root.getNodeName().equalsIgnoreCase(\"instream\")");

                EventItem eventItem = new EventItem();
                eventItem.populate(element);

                // setChanged is needed first, or notifyObservers sends nothing.
                setChanged();
                notifyObservers(eventItem.fullscreenhtml);
            }
        }
        catch (SAXException e)
        {
            Logger.e(e.getMessage());
        }
        catch (IOException e)
        {
            Logger.e(e.getMessage());
        }
    }
}
