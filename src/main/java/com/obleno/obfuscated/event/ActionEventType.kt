package com.obleno.obfuscated.event

/** The events that a detector or an action of an interactive ad tracks; rawValue keys its notifications and tracking URLs. */
enum class ActionEventType(val rawValue: String) {
    /**
     * Each rawValue must match the keys used in ad JSON; renaming one breaks those lookups.
     */
    DETECTED("detected"),
    NOT_DETECTED("notDetected"),
    NO_SPEECH("noSpeech"),
    ERROR("error"),
    STARTED("started"),
    PRESENTED("presented"),
    FALLBACK("fallback"),
    SKIP("skip"),
    EXTENDED("extended"),
    DOWNLOADED("downloaded"),
    FAILED("failed"),
    GRANTED("granted"),
    DENIED("denied"),
    SEND_TO_SETTINGS("sendToSettings");
}
