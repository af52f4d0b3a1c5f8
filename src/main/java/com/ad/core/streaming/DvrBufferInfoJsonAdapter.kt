/*
 * Reads and writes DvrBufferInfo as a JSON object with three long fields, matching keys by
 * position in a fixed options table. fromJson gathers each field into a nullable local and skips
 * unknown keys. A JSON null value throws at once, and any field still absent after the object
 * closes throws too. toJson writes the same three keys in order and rejects a null value.
 */
package com.ad.core.streaming

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class DvrBufferInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DvrBufferInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("max-buffer-size", "start", "latest")
    /**
     * One Long adapter is fetched once and reused for all three fields.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "maxBufferSize")
    override fun fromJson(reader: JsonReader): DvrBufferInfo {
        var maxBufferSize: Long? = null
        var start: Long? = null
        var latest: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options: 0 for max-buffer-size, 1 for start, 2
            // for latest, or -1 for any other key.
            when (reader.selectName(options)) {
                0 -> maxBufferSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "maxBufferSize", "max-buffer-size", reader
                )
                1 -> start = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "start", "start", reader)
                2 -> latest = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "latest", "latest", reader)
                -1 -> {
                    // Skipping both the name and its whole value drops an unknown field, so extra
                    // keys never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key simply overwrites the earlier value, so the last occurrence wins.
        return DvrBufferInfo(
            maxBufferSize = maxBufferSize ?: throw Util.missingProperty(
                "maxBufferSize", "max-buffer-size", reader),
            start = start ?: throw Util.missingProperty("start", "start", reader),
            latest = latest ?: throw Util.missingProperty("latest", "latest", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DvrBufferInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("max-buffer-size")
        longAdapter.toJson(writer, value_.maxBufferSize)
        writer.name("start")
        longAdapter.toJson(writer, value_.start)
        writer.name("latest")
        longAdapter.toJson(writer, value_.latest)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DvrBufferInfo)"
}
