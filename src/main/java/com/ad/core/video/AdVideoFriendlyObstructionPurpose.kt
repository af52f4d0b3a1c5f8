package com.ad.core.video

/** Why a view over the ad video is no obstruction for viewability measurement. */
enum class AdVideoFriendlyObstructionPurpose(val stringValue: String) {
    /**
     * stringValue, not the enum name, is the text form, and the two differ in case.
     */
    VIDEO_CONTROLS("videoControls"),
    CLOSE_AD("closeAd"),
    NOT_VISIBLE("notVisible"),
    OTHER("other")
}
