package com.obleno.interactivead.internal.model

/** A notification shown when a detector or action reaches an event. */
data class InteractiveNotification(val title: String, val text: String, val bigIconURL: String?)
