package com.obleno.common.macro

/** The error codes of the VAST specification that the SDK reports through [ERRORCODE]. */
enum class VASTErrorCode(private val code: Int, private val description: String) {
    /**
     * Codes group by hundreds: 1xx XML, 2xx trafficking, 3xx wrapper, 4xx linear, 6xx companion,
     * 9xx undefined and VPAID.
     */
    XML_PARSING_ERROR(100, "XML parsing error"),
    VAST_SCHEMA_VALIDATION_ERROR(101, "VAST schema validation error"),
    VERSION_NOT_SUPPORTED(102, "VAST version of response not supported"),
    TRAFFICKING_ERROR(200, "Trafficking error"),
    GENERAL_WRAPPER_ERROR(300, "General Wrapper error"),
    TIMEOUT_VAST_URI(301, "Timeout of VAST URI provided in Wrapper element"),
    WRAPPER_LIMIT_REACHED(302, "Wrapper limit reached"),
    NO_VAST_RESPONSE_AFTER_WRAPPER(303, "No VAST response after one or more Wrappers"),
    GENERAL_LINEAR_ERROR(400, "General Linear error"),
    FILE_NOT_FOUND(401, "File not found"),
    TIMEOUT_MEDIA_FILE(402, "Timeout of MediaFile URI"),
    MEDIA_FILE_NOT_SUPPORTED(403, "Couldn't find MediaFile that is supported"),
    GENERAL_COMPANION_ERROR(600, "General CompanionAds error"),
    UNDEFINED_ERROR(900, "Undefined Error"),
    GENERAL_VPAID_ERROR(901, "General VPAID error");

    /**
     * The number sent, e.g. 303 for NO_VAST_RESPONSE_AFTER_WRAPPER.
     */
    fun toInt(): Int = code

    /**
     * Readable text only; the code goes through toInt.
     */
    fun errorDescription(): String = description
}
