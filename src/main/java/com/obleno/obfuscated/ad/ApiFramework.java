/*
 * Framework kinds, each carrying the lowercase string that toString returns, such as "native" for
 * NATIVE.
 */
package com.obleno.obfuscated.ad;

public enum ApiFramework {
    NATIVE("native"),
    JAVASCRIPT("javascript"),
    NONE("none");

    public final String value;

    ApiFramework(String v) {
        this.value = v;
    }

    @Override
    public String toString() {
        return value;
    }
}
