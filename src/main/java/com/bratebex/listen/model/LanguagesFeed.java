/*
 * Parses a JSON stream into a Languages object with Gson and stores it in the public languages
 * field. It then notifies observers with either the parsed object or the JsonSyntaxException.
 * getLanguage delegates to that object and returns null until a parse has stored one.
 */
package com.bratebex.listen.model;

import advert.Feed;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.google.gson.Gson;

public class LanguagesFeed extends Feed {

    public Languages languages;

    private Gson gson;

    public LanguagesFeed() {
    }

    public Language getLanguage(String code) {
        if (languages == null) {
            return null;
        }
        return languages.getLanguage(code);
    }

    @Override
    public void parseData(InputStream stream) {
        gson = new Gson();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            // If fromJson throws, this assignment never runs, so languages keeps whatever an
            // earlier parse stored.
            languages = gson.fromJson(reader, Languages.class);

        } catch (JsonSyntaxException error) {
            setChanged();
            notifyObservers(error);
            return;
        }

        gson = null;
        setChanged();
        notifyObservers(languages);
    }
}
