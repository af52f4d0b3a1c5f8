package com.bratebex.listen.model.search;

/**
 * Which results a search page shows.
 */
public enum SearchType {
    ALL,
    STATIONS,
    PODCASTS,
    SHOWS
}
