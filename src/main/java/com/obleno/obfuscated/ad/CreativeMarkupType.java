/*
 * Creative markup kinds whose toString gives their stored lowercase value, for example "html" for
 * HTML.
 */
package com.obleno.obfuscated.ad;

public enum CreativeMarkupType {
    HTML("html"),
    NATIVE("native"),
    JAVASCRIPT("javascript");

    public final String value;

    CreativeMarkupType(String v) {
        this.value = v;
    }

    @Override
    public String toString() {
        return value;
    }
}
