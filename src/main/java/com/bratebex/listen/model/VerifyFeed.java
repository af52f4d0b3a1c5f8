/*
 * Parses a verification response and passes observers a single Boolean saying whether the account
 * is valid, instead of parsed data.
 */
package com.bratebex.listen.model;

import app.util.SdkHelpers;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import advert.Feed;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Wrapper to provide boolean result.
 */
public class VerifyFeed extends Feed {

    @Override
    public void parseData(InputSource inputSource) {
        try {
            // Uses the document builder inherited from Feed.
            Document doc = builder.parse(inputSource);

            XPath xPath =  XPathFactory.newInstance().newXPath();
            // A missing verify/account node yields an empty string, and parseBoolean returns true
            // only for "true" in any letter case, so any other text reports false.
            boolean accountValid = Boolean.parseBoolean((String)xPath.evaluate("verify/account",
                    doc, XPathConstants.STRING));

            setChanged();
            notifyObservers(accountValid);
        } catch (Exception e) {
            // Any parse or XPath failure still notifies observers, with false.
            SdkHelpers.logException(e, new StringBuilder("Error: "));

            setChanged();
            notifyObservers(false);
        }
    }
}
