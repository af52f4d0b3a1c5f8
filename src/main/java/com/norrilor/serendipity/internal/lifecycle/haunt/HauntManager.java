package com.norrilor.serendipity.internal.lifecycle.haunt;

/**
 * The kinds of haunt (a place where the user spends a regular part of the day).
 */
public class HauntManager {
    public enum HauntType {
        HOME,
        WORK,
        UNKNOWN
    }
}
