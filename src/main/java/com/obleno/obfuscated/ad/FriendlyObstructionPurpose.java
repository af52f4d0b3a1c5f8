/*
 * Four purposes with no extra data; toString gives the constant name.
 */
package com.obleno.obfuscated.ad;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS,

    CLOSE_AD,

    NOT_VISIBLE,

    OTHER
}
