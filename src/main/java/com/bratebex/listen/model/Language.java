package com.bratebex.listen.model;

/**
 * One language of the languages feed: its code and its interface texts.
 */
public class Language {

    /**
     * Compared ignoring case by Languages.getLanguage.
     */
    public String code;
    public String name;
    public LanguageStrings strings;
}
