/*
 * Sends a logout request and reads its XML reply. startFeed attaches the stored authorization
 * token, or removes the header when there is none, before the base feed starts. handleHeaders
 * passes any refreshed token, warning and expiry back to the application. parseData sets public
 * flags from the root element, the error or logout flag and an optional message, then notifies
 * observers with null, so observers read those fields.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.io.IOException;

import advert.Feed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.media.Logger;

import okhttp3.Headers;

public class LogoutFeed extends Feed {
	
	public boolean error;
	public boolean loggedOut;
	public String popupMessage;
	
	/**
	 * The constructor sets both flags to false; popupMessage stays null until a reply is parsed.
	 */
	public LogoutFeed() {
		error = false;
		loggedOut = false;
	}
	
	@Override
	public void handleHeaders(Headers headers) {
		Logger.d("AUTH handleHeaders() - LogoutFeed");
		
		if (headers != null)
		{
			Logger.d("AUTH headers received");
			
			String xAuthorization = (headers.get("X-Authorization") != null) ? headers.get("X-Authorization") : null;
			String xWarning = (headers.get("X-Warning") != null) ? headers.get("X-Warning") : null;
			long xAuthorizationExpiry = 0;
			// The expiry stays 0 if the header is missing or not a valid long.
			if (headers.get("X-Authorization-Expiry") != null) {
				try {
					xAuthorizationExpiry = Long.parseLong(headers.get("X-Authorization-Expiry"));
				} catch (Exception e) {
					// Silently fail
				}
			}
			
			ListenMainApplication app = ListenMainApplication.getInstance();
			app.setAuthorizationInfo(xAuthorization, xWarning, xAuthorizationExpiry);
		}
	}
	
	@Override
	public void parseData(InputSource in) {
		
		try {
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			// The root element's name decides the outcome: "error" sets error, "logout" sets
			// loggedOut, and any other name leaves both false. The name is compared without regard
			// to case.
			error = root.getNodeName().equalsIgnoreCase("error");
			popupMessage = (root.hasAttribute("message")) ? root.getAttribute("message") : null;
			loggedOut = root.getNodeName().equalsIgnoreCase("logout");
			
			NodeList children = root.getChildNodes();
			for (int i=0; i<children.getLength(); i++) {
				Node child = children.item(i);
				// dummy call
			}
			
			setChanged();
			notifyObservers(null);
		}
		catch (SAXException sxe) {
			Logger.e(sxe.getMessage());
		}
		catch (IOException ioe) {
			Logger.e(ioe.getMessage());
		}
	}
	
	@Override
	public void startFeed() {
		Logger.d("AUTH startFeed() - LogoutFeed");
		
		// The header is set from the current token each time the feed starts, so a logout after
		// the token is cleared sends no Authorization header.
		String authorizationHeader = ListenMainApplication.getInstance().getAuthorizationToken();
		if (authorizationHeader != null) {
			Logger.d("AUTH Adding Authorization header");
			replaceHeader("Authorization", authorizationHeader);
		}
		else {
			// No auth token to send
			Logger.d("AUTH Deleting Authorization header");
			removeHeader("Authorization");
		}
		super.startFeed();
	}
}
