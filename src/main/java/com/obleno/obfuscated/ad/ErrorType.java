/*
 * Two error kinds; toString returns the stored value, "generic" or "video".
 */
package com.obleno.obfuscated.ad;

public enum ErrorType {
    GENERIC("generic"),
    VIDEO("video");

    public final String value;

    ErrorType(String v) {
        this.value = v;
    }

    @Override
    public String toString() {
        return value;
    }
}
