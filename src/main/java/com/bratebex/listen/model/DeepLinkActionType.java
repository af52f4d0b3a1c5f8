package com.bratebex.listen.model;

/**
 * What a deep link asks the app to open.
 */
public enum DeepLinkActionType {
    NONE,
    HOME,
    RADIO,
    STATIONS,
    SHOWS,
    MY_LIST,
    QUEUE,
    SETTINGS,
    EVENT,
    LISTEN_AGAIN,
    BOX_SET,
    PODCAST,
    STATION_CODE,
    BRAND,
    PREMIUM,
    LOGIN,
    ALEXA_FLOW,
    WEB
}
