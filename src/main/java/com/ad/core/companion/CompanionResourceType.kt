package com.ad.core.companion

enum class CompanionResourceType(val rawValue: Int) {
    STATIC(1), IFRAME(2), HTML(3);

    companion object {
        /**
         * Returns null for any integer that matches no raw value.
         */
        fun toCompanionResourceType(resourceTypeInt: Int): CompanionResourceType? {
            for (type in values()) {
                if (type.rawValue == resourceTypeInt) {
                    return type
                }
            }
            return null
        }
    }
}
