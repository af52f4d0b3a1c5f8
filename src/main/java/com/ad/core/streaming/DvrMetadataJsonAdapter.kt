/*
 * Reads and writes DvrMetadata as a JSON object whose one required key, buffer-info, holds a
 * nested object handled by a DvrBufferInfo adapter from Moshi. Unknown keys are skipped. A null
 * value throws inside the loop, and an absent key throws once the object ends. toJson writes the
 * single key and rejects null.
 */
package com.ad.core.streaming

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class DvrMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<DvrMetadata>() {
    private val options: JsonReader.Options = JsonReader.Options.of("buffer-info")
    /**
     * Fetched from Moshi once, at construction, and reused for every nested buffer-info object.
     */
    private val dvrBufferInfoAdapter: JsonAdapter<DvrBufferInfo> = moshi.adapter(DvrBufferInfo::class.java, emptySet(),
        "bufferInfo")
    override fun fromJson(reader: JsonReader): DvrMetadata {
        var bufferInfo: DvrBufferInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Delegating to the nested adapter applies its own checks, so a buffer-info
                // missing start, for example, fails the whole parse.
                0 -> bufferInfo = dvrBufferInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "bufferInfo", "buffer-info", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DvrMetadata(
            bufferInfo = bufferInfo ?: throw Util.missingProperty("bufferInfo", "buffer-info",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DvrMetadata?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("buffer-info")
        dvrBufferInfoAdapter.toJson(writer, value_.bufferInfo)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DvrMetadata)"
}
