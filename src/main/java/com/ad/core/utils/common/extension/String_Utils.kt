/*
 * String helpers for ad data: cutting an AdVerifications extension out of markup, regex matching,
 * permissive booleans, Base64 decoding, and turning percentage or clock-style text into numbers.
 * Most of the parsers return null rather than throw on malformed input.
 */
package com.ad.core.utils.common.extension

import android.util.Base64
import androidx.annotation.Keep

@Keep
fun String.getExtensionStringForAdVerifications(): String? {
    return try {
        val openExtensionTagIndex: Int = indexOf("<Extension type=\"AdVerifications\"", ignoreCase = true)
        val closeExtensionTagIndex = indexOf("</Extension>", openExtensionTagIndex, ignoreCase = true)
        // The result runs from the opening tag through the end of the closing tag; a missing
        // opening tag gives -1, so substring throws and the result is null.
        substring(openExtensionTagIndex, closeExtensionTagIndex + "</Extension>".length)
    } catch (e: Exception) {
        null
    }
}

@Keep
fun String.checkRegexPattern(pattern: String) = pattern.toRegex().matches(this)

@Keep
fun String.parseToPercentInDouble(): Double? {
    // Exactly one percent sign gives two parts: "50%" yields ["50",""] and then 50.0, while "50"
    // or "5%0" return null.
    val splits = trim().split('%');
    if(splits.size == 2) {
        if(splits[1] != "") {
            // if there is something relevant after the % -> invalid format
            return null
        }
        return splits[0].toDoubleOrNull()
    }
    return null
}

@Keep
fun String.parseToDurationInDouble(): Double? {
    // Needs exactly three colon-separated parts, folded in base 60: "01:02:03.5" gives
    // (1*60+2)*60+3.5 = 3723.5; hours are not capped.
    if(trim().split(':').size == 3) {
        // if it does not follow the format timeString contains no relevant digits -> error
        var newPosition = 0.0
        for((index, timeString) in trim().split(':').withIndex()) {
            val timeStringAsDouble = timeString.toDoubleOrNull() ?: return null
            if(timeStringAsDouble < 0) {
                // negative time is not defined, e.g. 00:-02:33
                return null
            }
            if((index == 1 ||index == 2) && timeStringAsDouble >= 60) {
                // minutes or seconds of 60 or more are not defined, e.g. 00:02:77
                return null
            }
            newPosition = newPosition * 60 + timeStringAsDouble
        }
        return newPosition
    }
    return null // invalid time format
}

@Keep
fun String.toBooleanPermissive() = trim().let {
    when {
        it.equals("true", true) ||
        it.equals("yes", true) ||
        it.equals("1", true) -> true
        else -> false
    }
}

@Keep
fun String.decodeB64() = try {
    Base64.decode(this, Base64.DEFAULT).toString(Charsets.UTF_8)
} catch (e: IllegalArgumentException) {
    null
}

@Keep
fun String.decodeB64ToByte(): ByteArray? = try {
     Base64.decode(this, Base64.DEFAULT)
} catch (e: IllegalArgumentException) {
    null
}

@Keep
fun String.deleteNewLineAndTrim() = replace("\n", "").trim()

@Keep
fun String?.toTimeInSeconds(): Double? {
    try {
        this?.let {
            // Expects hours:minutes:seconds, and anything after a dot is added as whole
            // milliseconds, so "00:01:02.250" gives 62.25; missing or non-integer fields are
            // caught and return null.
            val splits = this.split(":")
            val hour = splits[0].toInt()
            val min = splits[1].toInt()
            var milisecond = 0
            val secondAndMilisecond = when {
                splits[2].contains('.') -> {
                    splits[2].split(".")
                }
                else -> {
                    listOf(splits[2])
                }
            }
            val sec = secondAndMilisecond[0].toInt()
            if (secondAndMilisecond.size == 2) {
                milisecond = secondAndMilisecond[1].toInt()
            }
            return if (sec <= 60 && min <= 60 && hour <= 60) {
                ((sec.toLong() + min * 60 + hour * 3600).times(1000) + milisecond).toDouble() / 1000
            } else {
                null
            }
        }
        return null
    } catch (e : Exception) {
        return null
    }
}

@Keep
fun String?.toTimeInSeconds(duration: Double?): Double? {
    try {
        if (duration != null) {
            this?.let {
                if (it.endsWith("%")) {
                    // Only text ending in % is handled, and the number is clamped to 0..100, so
                    // with a duration of 20.0, "25%" gives 5.0 and "150%" gives 20.0.
                    val percentage = it.substring(0, it.indexOf("%")).toDouble().coerceAtLeast(0.0).coerceAtMost(100.0)
                    return (duration * percentage) / 100
                }
                return null
            }
            return null
        } else {
            return null
        }
    } catch (e : Exception) {
        return null
    }
}
