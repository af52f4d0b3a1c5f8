package com.ad.core.video

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

/** How the video fills its view; the raw values are those of AspectRatioFrameLayout. */
enum class VideoResizeMode(val rawValue: Int) {
    FIT(AspectRatioFrameLayout.RESIZE_MODE_FIT),
    FIXED_WIDTH(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH),
    FIXED_HEIGHT(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT),
    FILL(AspectRatioFrameLayout.RESIZE_MODE_FILL),
    ZOOM(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

    companion object {
        /**
         * Gives null for a number that no constant has. E.g. RESIZE_MODE_ZOOM gives ZOOM.
         */
        fun toVideoResizeMode(rawValue: Int): VideoResizeMode? = values().firstOrNull { it.rawValue == rawValue }
    }
}
