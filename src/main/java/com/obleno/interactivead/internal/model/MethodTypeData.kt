package com.obleno.interactivead.internal.model

/** The detection method of an interactive ad: its id, parameters, notifications and tracking URLs by event. */
data class MethodTypeData(
    val id: MethodId,
    val params: Params?,
    val notifications: Map<String, InteractiveNotification>?,
    val trackingEvents: Map<String, List<String>>
) {
    /**
     * value must equal the method JSON's "id" exactly, including the camel case of "tapTap".
     */
    enum class MethodId(val value: String) {
        SHAKE("shake"),
        TAP_TAP("tapTap"),
        SPEECH("speech");
    }
}
