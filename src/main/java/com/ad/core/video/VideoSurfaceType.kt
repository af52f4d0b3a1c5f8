package com.ad.core.video

/** Which view the video is drawn into. */
enum class VideoSurfaceType(val rawValue: Int) {
    NONE(0),
    SURFACE_VIEW(1),
    TEXTURE_VIEW(2),
    AUTO_SELECT(3);

    companion object {
        /**
         * Gives null for any number outside 0 to 3.
         */
        fun toVideoSurfaceType(rawValue: Int): VideoSurfaceType? = values().firstOrNull { it.rawValue == rawValue }
    }
}
