/*
 * Converts typed macro values into URL-encoded strings and substitutes them for placeholders in a
 * URL template. Each macroValue overload formats its own type, and most pass their text to
 * String.macroValue for percent-encoding. Any.macroValue dispatches on the runtime type.
 * replaceMacros finds bracketed names, resolves them through MacroPlaceholder and the context, and
 * splices in the encoded result.
 */
package com.ad.core.macro.internal

import android.net.Uri
import androidx.annotation.Keep
import com.ad.core.adFetcher.model.Ad
import com.ad.core.macro.BreakPosition
import com.ad.core.macro.MacroContext
import com.ad.core.macro.ServerSide
import com.ad.core.macro.VASTVersion
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.macro.VASTErrorCode
import com.obleno.obfuscated.macro.MacroPlaceholder
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

internal fun Double.macroValue(): String {
    // For example, 3725.5 gives hours 1, minutes 2, seconds 5 and milliseconds 500, which formats
    // as "01:02:05.500" before encoding.
    val seconds = this.toInt() % 60
    val minutes = (this.toInt() / 60) % 60
    val hours = (this.toInt() / 3600)
    val milliseconds = ((this - this.toInt()) * 1000).roundToInt()
    return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds).macroValue()
}

internal fun Int.macroValue(): String {
    return this.toString().macroValue()
}

internal fun Ad.AdType.macroValue(): String {
    return this.rawValue.macroValue()
}

internal fun BreakPosition.macroValue(): String {
    return this.rawValue.toString().macroValue()
}

internal fun ServerSide.macroValue(): String {
    return this.rawValue.toString().macroValue()
}

internal fun VASTVersion.macroValue(): String {
    return this.rawValue.macroValue()
}

internal fun PlayerCapabilities.macroValue(): String {
    return this.rawValue.macroValue()
}

internal fun PlayerState.macroValue(): String {
    return this.rawValue.macroValue()
}

internal fun VASTErrorCode.macroValue(): String {
    return this.toInt().toString().macroValue()
}

/**
 * Types not listed here yield an empty string.
 */
internal fun Any.macroValue(): String {
    return when (this) {
        is String -> this.macroValue()
        is Date -> this.macroValue()
        is Int -> this.macroValue()
        is Double -> this.macroValue()
        is BreakPosition -> this.macroValue()
        is ServerSide -> this.macroValue()
        is VASTErrorCode -> this.macroValue()
        is PlayerCapabilities -> this.macroValue()
        is PlayerState -> this.macroValue()
        is Ad.AdType -> this.macroValue()
        is VASTVersion -> this.macroValue()
        is List<*> -> this.macroValue()
        else -> ""
    }
}

internal fun String.macroValue(): String {
    return try {
        // If encoding throws, an empty string is returned instead.
        Uri.encode(this)
    } catch (exc: Exception) {
        ""
    }
}

internal fun Date.macroValue(): String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
    // The output is always in UTC with a +0000 offset; the plus sign and colons are then
    // percent-encoded.
    dateFormat.timeZone = TimeZone.getTimeZone("GMT+00:00")
    return this.let { dateFormat.format(it) }.macroValue()
}

internal fun List<Any?>.macroValue(): String {
    // Each item is encoded separately, so the joining commas stay unencoded.
    return this.joinToString(",", transform = ListItemFormatter)
}

@Keep
internal fun String.replaceMacros(macroContext: MacroContext? = null): String {
    var currentString = this
    // The pattern matches [NAME] or its encoded form %5BNAME%5D, with letters only; an empty []
    // also matches.
    val regex = Regex("\\[[a-zA-Z]*\\]|%5B[a-zA-Z]*%5D")
    var startIndex = 0

    while (true) {
        val matchResult = regex.find(currentString, startIndex)
        if (matchResult == null) {
            break
        }

        val matchedString = currentString.substring(matchResult.range)

        val macroPlaceholder =
                try {
                    // Decoding turns %5BNAME%5D into [NAME], so both forms resolve the same way;
                    // if decoding throws, the raw text is used.
                    val decodedString = URLDecoder.decode(matchedString, "UTF-8")
                    MacroPlaceholder.fromString(decodedString)
                } catch (e: Exception) {
                    MacroPlaceholder.fromString(matchedString)
                }

        if (macroPlaceholder == null) {
            // unknown macro: leave it in place and continue after it
            startIndex = matchResult.range.last + 1
            continue
        }

        // When the placeholder yields no value for this context, "-1" is inserted.
        val macroValue = macroPlaceholder.contextGeneratedValue(macroContext)?.macroValue() ?: "-1"

        currentString =
                currentString.replaceRange(matchResult.range, macroValue)

        // The search resumes after the inserted text, so the value is never scanned again; for
        // example "a[X]b" with value "12" becomes "a12b" and the next search starts at index 3.
        startIndex = matchResult.range.first + macroValue.length
    }

    return currentString
}
