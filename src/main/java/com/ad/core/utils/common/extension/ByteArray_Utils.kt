/*
 * Decompresses gzip bytes into UTF-8 text, returning null for empty input and for any failure,
 * which is swallowed.
 */
package com.ad.core.utils.common.extension

import androidx.annotation.Keep
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

@Keep
fun ByteArray.unGzip(): String? {
    if (this.isEmpty()) return null

    var text: String? = null
    try {
        val gis = GZIPInputStream(ByteArrayInputStream(this), this.size)
        text = gis.bufferedReader().use { it.readText() }
    } catch (e: Exception) {
    }
    return text
}
