/*
 * Parses an XML settings reply with the Feed's builder and records on public fields whether the
 * root element is error or logout, along with any message attribute on it. Observers are then
 * notified with null and read those fields.
 */
package com.bratebex.listen.model;

import java.io.IOException;

import advert.Feed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.media.Logger;

public class SettingsFeed extends Feed {

	public String popupMessage;
	public boolean error = false;
	public boolean loggedOut = false;

	@Override
	public void parseData(InputSource stream) {
		try {

			// Use a DocumentBuilder to parse the stream, and get the document's root element
			Document doc = builder.parse(stream);
			Element root = doc.getDocumentElement();

			// Both flags and popupMessage are overwritten on every successful parse, so values
			// from an earlier reply do not carry over.
			if (root.getNodeName().equalsIgnoreCase("error")) {
				error = true;
			}
			else {
				error = false;
			}

			if ( root.hasAttribute("message") ) {
				popupMessage = root.getAttribute("message");
			}
			else {
				popupMessage = null;
			}
			
			if ( root.getNodeName().equalsIgnoreCase("logout") ) {
				loggedOut = true;
			}
			else {
				loggedOut = false;
			}

			NodeList children = root.getChildNodes();
			for (int i=0; i<children.getLength(); i++) {
				children.item(i);
			}

			setChanged();
			notifyObservers(null);

		} 
		catch (SAXException e) {
			// On a SAX or I/O error only the message is logged: observers are not notified and the
			// fields keep their earlier values.
			Logger.e(e.getMessage());
		} 
		catch (IOException e) {
			Logger.e(e.getMessage());
		}	

	}

}
