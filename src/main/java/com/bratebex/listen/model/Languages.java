package com.bratebex.listen.model;

import java.util.ArrayList;

/**
 * The parsed languages feed.
 */
public class Languages {

    public ArrayList<Language> languages = new ArrayList<>();

    /**
     * The language whose code matches, ignoring case; null when none does.
     */
    public Language getLanguage(String code) {
        if (languages == null || code == null) {
            return null;
        }
        // When two languages share a code, the first one in the list wins.
        for (Language language : languages) {
            if (code.equalsIgnoreCase(language.code)) {
                return language;
            }
        }
        return null;
    }
}
