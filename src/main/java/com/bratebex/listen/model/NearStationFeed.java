/*
 * Fetches a JSON array of station codes and keeps it in stationCodes. Observers receive the list,
 * or the JsonSyntaxException if parsing fails.
 */
package com.bratebex.listen.model;

import com.google.gson.reflect.TypeToken;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import advert.Feed;


import com.google.gson.Gson;

public class NearStationFeed extends Feed {

    private Gson gson = new Gson();

    public ArrayList<String> stationCodes = new ArrayList<>();

    public NearStationFeed() {
    }

    @Override
    public void parseData(InputStream inputStream) {

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // A body that parses to null, such as an empty body, is replaced by an empty list, so
            // observers never receive null here.
            stationCodes = gson.fromJson(reader, new TypeToken<ArrayList<String>>(){}.getType());
            if (stationCodes == null) {
                stationCodes = new ArrayList<>();
            }
        } catch (JsonSyntaxException ex) {
            setChanged();
            notifyObservers(ex);
            return;
        }

        setChanged();
        notifyObservers(stationCodes);
    }

    @Override
    public void setUrl(String url) {
        // Changing the URL discards the previous codes before the next fetch.
        stationCodes.clear();
        super.setUrl(url);
    }
}
