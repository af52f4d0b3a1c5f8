package com.ad.core.cache

/** What the ad player may cache ahead of playback. */
enum class CachePolicy { ASSETS }
