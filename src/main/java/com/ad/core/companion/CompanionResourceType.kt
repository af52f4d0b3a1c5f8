package com.ad.core.companion

/** Which resource of a companion is shown; FIRST_RESOURCE_AVAILABLE only as a preference. */
enum class CompanionResourceType(val rawValue: Int) {
    FIRST_RESOURCE_AVAILABLE(0),
    STATIC(1),
    IFRAME(2),
    HTML(3)
}
