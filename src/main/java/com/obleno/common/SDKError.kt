package com.obleno.common

import com.obleno.common.macro.VASTErrorCode

/**
 * The error the SDK reports: one code of SDKErrorCode, which says which VAST error code (if any)
 * goes to the ad server's error URLs.
 */
class SDKError private constructor(val sdkErrorCode: SDKErrorCode, message: String) : Error(message) {

    /**
     * The raw code, e.g. 3002 for NO_ADS, not the enum's ordinal.
     */
    val errorCode: Int get() = sdkErrorCode.rawValue

    /**
     * rawValue is the reported number; REQUEST_CANCELED (2004) stands before REQUEST_INTERRUPTED
     * (2003), so ordinals and raw values do not run in the same order.
     */
    enum class SDKErrorCode(val rawValue: Int) {
        UNDEFINED(0),
        NO_ADS(3002),
        NO_ADS_OR_ERRORS_IN_VAST(3003),
        MISSING_URL(1001),
        MALFORMED_URL(1002),
        BAD_URL(1003),
        MISSING_HTTP_SCHEME(1004),
        MISSING_AD_SERVER(1005),
        MISSING_PLAYER_ID(1006),
        UNSUPPORTED_HOST(1007),
        BAD_VAST_WRAPPER_URL(1008),
        UNKNOWN_HOST(2001),
        REQUEST_TIMEOUT(2002),
        REQUEST_CANCELED(2004),
        REQUEST_INTERRUPTED(2003),
        RESPONSE_403_FORBIDDEN(2005),
        RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED(2006),
        BAD_DATA_FROM_REMOTE(2007),
        BAD_DATA_AFTER_SERIALIZATION(2008),
        PARSING_ERROR(3001),
        WRAPPER_LIMIT(3004),
        WRAPPER_NOT_ALLOWED(3005),
        PLAYBACK_ERROR(4001),
        PRE_CACHE_DOWNLOAD_FAILED(4002),
        COMPANION_VIEW_FAILED_TO_LOAD_CONTENT(5001),
        DETECTION_FAILED_ERROR(6001),
        UNABLE_TO_CREATE_CYLALIX_TRACKER(7001),
        MISSING_OMID_AD_EVENTS(7002),
        MISSING_VIDEO_VIEW_IN_OMID_AD_SESSION_ERROR(7003),
        AD_SESSION_FINISHED_OR_IMPRESSION_ALREADY_SENT(7004);

        /**
         * The VAST error code reported for this error (the order of the codes above matters: the
         * request reports the first two as "no ad manager" and the 14th as a cancel).
         */
        fun vastErrorCode(): VASTErrorCode = when (this) {
            // Codes not listed below, such as UNDEFINED, MISSING_URL, MISSING_HTTP_SCHEME,
            // REQUEST_CANCELED or the 6xxx and 7xxx codes, fall to UNDEFINED_ERROR (900).
            PARSING_ERROR, BAD_DATA_AFTER_SERIALIZATION -> VASTErrorCode.XML_PARSING_ERROR
            NO_ADS, NO_ADS_OR_ERRORS_IN_VAST -> VASTErrorCode.NO_VAST_RESPONSE_AFTER_WRAPPER
            WRAPPER_LIMIT -> VASTErrorCode.WRAPPER_LIMIT_REACHED
            WRAPPER_NOT_ALLOWED -> VASTErrorCode.GENERAL_WRAPPER_ERROR
            REQUEST_TIMEOUT -> VASTErrorCode.TIMEOUT_VAST_URI
            // Every URL, host and HTTP fault reports the same wrapper error, 300.
            MALFORMED_URL, BAD_URL, BAD_VAST_WRAPPER_URL, UNKNOWN_HOST, UNSUPPORTED_HOST,
            RESPONSE_403_FORBIDDEN, RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED, BAD_DATA_FROM_REMOTE -> VASTErrorCode.GENERAL_WRAPPER_ERROR
            PLAYBACK_ERROR -> VASTErrorCode.GENERAL_LINEAR_ERROR
            PRE_CACHE_DOWNLOAD_FAILED -> VASTErrorCode.FILE_NOT_FOUND
            COMPANION_VIEW_FAILED_TO_LOAD_CONTENT -> VASTErrorCode.GENERAL_COMPANION_ERROR
            else -> VASTErrorCode.UNDEFINED_ERROR
        }
    }

    /**
     * The constructor is private, so every SDKError goes through buildSdkError.
     */
    companion object {
        /**
         * The message carries code and name, e.g. "SDK error 3002: NO_ADS".
         */
        @JvmStatic
        fun buildSdkError(code: SDKErrorCode): SDKError =
            SDKError(code, "SDK error " + code.rawValue + ": " + code.name)
    }
}
