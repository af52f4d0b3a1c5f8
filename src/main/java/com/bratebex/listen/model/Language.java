package com.bratebex.listen.model;

import java.lang.reflect.Field;

/**
 * One language of the languages feed: its code and its interface texts.
 */
public class Language {

    public String code;
    public String name;
    public LanguageStrings strings;

    /**
     * The text under key, the name of a LanguageStrings field; null when there is none.
     */
    public String getString(String key) {
        if (strings == null || key == null) {
            return null;
        }
        try {
            Field field = LanguageStrings.class.getField(key);
            return (String) field.get(strings);
        } catch (Exception e) {
            return null;
        }
    }
}
