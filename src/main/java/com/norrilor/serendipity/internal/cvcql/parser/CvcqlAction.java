package com.norrilor.serendipity.internal.cvcql.parser;

/**
 * The kinds of action that a profile's notification carries: a calendar (timed) action, a
 * journey (geofence) action, a woo action, or none known.
 */
public class CvcqlAction {
    public enum Type {
        CALENDAR,
        JOURNEY,
        WOO,
        UNKNOWN
    }
}
