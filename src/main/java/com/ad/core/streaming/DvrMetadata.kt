/*
 * Wraps DvrBufferInfo under the buffer-info key and parses it from a JSON string.
 */
package com.ad.core.streaming

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

import java.io.IOException

@JsonClass(generateAdapter = true)
data class DvrMetadata(@Json(name = "buffer-info") val bufferInfo: DvrBufferInfo) {
    companion object {
        /**
         * Builds a fresh Moshi on every call. Malformed JSON (an IOException) yields null, while
         * Moshi's JsonDataException for missing or null fields is not caught.
         */
        fun fromJson(json: String) = try {
            Moshi.Builder().build().adapter(DvrMetadata::class.java).fromJson(json)
        } catch (e: IOException) {
            null
        }
    }
}
