package com.ad.core.adBaseManager

/** What an ad of an ad break is: a VAST ad, or one the interactive extensions inserted. */
enum class AdFormat { NORMAL, EXTENSION, SILENCE_EXTENSION_FOR_VOICE_AD }
