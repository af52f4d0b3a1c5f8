package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An event collected as part of an app's analytics.
 * An event is a distinct occurrence or action that's recorded by an app while it's being used.
 */
@JsonClass(generateAdapter = true)
public data class Event(
    /**
     * EventType
     * Type of event.
     */
    @Json(name = "EventType")

    val eventType: String,


    /**
     * Attributes
     * One or more custom attributes to associate with the event.
     */
    @Json(name = "Attributes")
    val attributes: Map<String, Any>? = null,


    /**
     * Metrics
     * One or more custom metrics to associate with the event.
     */
    @Json(name = "Metrics")
    val metrics: Map<String, Any>? = null,


    /**
     * Timestamp
     * Date and time when the event occurred.
     */
    @Json(name = "Timestamp")
    val timestamp: String,


    /**
     * ClientSdkVersion
     * The version of the SDK used to send this event.
     */
    @Json(name = "ClientSdkVersion")
    val clientSdkVersion: String? = null,


    /**
     * AppPackageName
     * The package name of the app where the event occurred.
     */
    @Json(name = "AppPackageName")
    val appPackageName: String? = null,


    /**
     * AppTitle
     * The title of the app where the event occurred.
     */
    @Json(name = "AppTitle")
    val appTitle: String? = null,


    /**
     * AppVersionCode
     * The version number of the app where the event occurred.
     */
    @Json(name = "AppVersionCode")
    val appVersionCode: String? = null,


    /**
     * SdkName
     * The name of the SDK that sent the event.
     */
    @Json(name = "SdkName")
    val sdkName: String? = null,


    /**
     * Session
     * Session information to associate with the event.
     */
    @Json(name = "Session")
    val session: Session? = null

)
