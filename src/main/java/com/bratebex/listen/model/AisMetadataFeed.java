/*
 * Parses a JSON response body into an AisMetadataItem with Gson and pushes the outcome to the
 * feed's observers: the parsed item on success, or the JsonSyntaxException when the body is
 * malformed. Cookies stored by setCookies are sent as headers when the feed starts, so setCookies
 * must run before startFeed.
 */
package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import advert.Feed;

public class AisMetadataFeed extends Feed {
    private static final String TAG = AisMetadataFeed.class.getSimpleName();

    private AisMetadataItem aisMetadataItem;
    private Gson gson = new Gson();
    private List<String> cookies = null;

    @Override
    public void parseData(InputStream dataIn) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(dataIn));
            // The reader uses the platform default charset because no charset is passed.
            aisMetadataItem = gson.fromJson(reader, AisMetadataItem.class);
        } catch (JsonSyntaxException ex) {
            ex.getMessage();
            // Observers get the exception object itself, so they must tell it apart from an
            // AisMetadataItem by type.
            setChanged();
            notifyObservers(ex);
            return; // ERRROR
        }

        setChanged();
        notifyObservers(aisMetadataItem);
    }

    public void setCookies(List<String> cookies) {
        this.cookies = cookies;
    }

    // Sends each stored cookie as its own Cookie header
    @Override
    public void startFeed() {
        replaceHeader("Cookie", null);        // clear existing
        for (String cookie : cookies) {
            addHeader("Cookie", cookie);
        }
        super.startFeed();
    }

}
