package com.obleno.interactivead.internal.model

/** Parameters of a detection method or an action, read from the interactive ad's extension. */
interface Params

/** Timing that every detector takes: the play time before it listens and how long it stays after the ad. */
open class DetectorParams(
    val initialInactivityTimeInMillis: Long? = null,
    val extendableTimeInMillis: Long = 10_000L
) : Params

/**
 * vibrate is null when the JSON omits it, which differs from an explicit false.
 */
class ShakeParams(
    initialInactivityTimeInMillis: Long? = null,
    extendableTimeInMillis: Long = 10_000L,
    val vibrate: Boolean? = null
) : DetectorParams(initialInactivityTimeInMillis, extendableTimeInMillis)

class TapTapParams(
    initialInactivityTimeInMillis: Long? = null,
    extendableTimeInMillis: Long = 10_000L,
    val vibrate: Boolean? = null
) : DetectorParams(initialInactivityTimeInMillis, extendableTimeInMillis)

/**
 * Absent silence values stay null; variableListening is false when absent.
 */
class SpeechParams(
    initialInactivityTimeInMillis: Long? = null,
    extendableTimeInMillis: Long = 10_000L,
    val language: String? = null,
    val silenceStartPosition: Long? = null,
    val silenceDuration: Long? = null,
    val variableListening: Boolean = false,
    val triggerKeyword: List<String>? = null,
    val multipleKeywords: List<MultipleKeywordParams>? = null,
    val vibrate: Boolean? = null
) : DetectorParams(initialInactivityTimeInMillis, extendableTimeInMillis)

class MultipleKeywordParams(val id: Int, val triggerKeyword: List<String>)

class NavigateParams(
    val query: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val label: String? = null,
    val navigationApp: String? = null,
    val fallbackUri: String? = null
) : Params

class SendEmailParams(val email: String?, val subject: String?, val content: String?) : Params

/**
 * Parsed from "skipOffset"; it is 0 when the JSON omits it.
 */
class SkipParams(val skipOffsetInMillis: Long) : Params

class PlayMediaFileParams(
    val mediaFile: String?,
    val mediaFileDuration: Long,
    @get:JvmName("getInteractiveInfo\$obleno_interactive_ad_release")
    internal val interactiveInfo: String? = null
) : Params

/**
 * Non-null fields here are required: when they are absent, the parser leaves params null.
 */
class BrowseParams(val url: String) : Params

class CallParams(val phoneNumber: String) : Params

/**
 * Times are null when the JSON omits them.
 */
class CalendarParams(
    val title: String?,
    val description: String?,
    val location: String?,
    val startTimeInMillis: Long?,
    val endTimeInMillis: Long?
) : Params

class DownloadPassParams(val passUrl: String) : Params

class DownloadImageParams(val imageUrl: String, val imageTitle: String?, val imageDescription: String?) : Params

/**
 * Null when the JSON has no "permissions" array.
 */
class PermissionParams(private val permissions: List<String>?) : Params {
    fun getList(): List<String>? = permissions
}
