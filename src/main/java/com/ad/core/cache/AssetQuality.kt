package com.ad.core.cache

/** Which media file of an ad is picked: by the connection's speed (AUTO) or by bitrate class. */
enum class AssetQuality { AUTO, LOW, MEDIUM, HIGH }
