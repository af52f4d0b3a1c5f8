package com.ad.core.video

/** Whether the ad video of a view is idle, buffering or playing. */
enum class AdVideoPlayState { IDLE, BUFFERING, PLAYING }
