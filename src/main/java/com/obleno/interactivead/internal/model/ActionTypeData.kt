package com.obleno.interactivead.internal.model

import com.obleno.interactivead.internal.action.Action

/** An action of an interactive ad: its id, parameters, notifications and tracking URLs by event. */
data class ActionTypeData(
    val id: Action.ActionId,
    val params: Params?,
    val notifications: Map<String, InteractiveNotification>?,
    val trackingEvents: Map<String, List<String>>?
)
