/*
 * Reads and writes BatchItem as a JSON object whose only known property is "BatchItem", and hands
 * the map itself to a Moshi adapter for Map<String, EventsBatch>. fromJson matches each name
 * against a prebuilt options table, skips unknown names, and throws if the property is null or
 * absent. toJson throws on a null BatchItem and always writes the one property.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

// Moshi JSON adapter for BatchItem.
@Suppress("unused")
class BatchItemJsonAdapter(moshi: Moshi) : JsonAdapter<BatchItem>() {
    /**
     * selectName returns index 0 for "BatchItem" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("BatchItem")
    private val mapOfStringEventsBatchAdapter: JsonAdapter<Map<String, EventsBatch>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, EventsBatch::class.java),
        emptySet(),
        "eventsBatchMap"
    )

    override fun fromJson(reader: JsonReader): BatchItem {
        var eventsBatchMap: Map<String, EventsBatch>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "BatchItem" appears twice, the later value overwrites the earlier one.
                0 -> eventsBatchMap =
                    mapOfStringEventsBatchAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("eventsBatchMap", "BatchItem", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value are skipped so that the reader ends up at the
                    // next property.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For input like {} the map is still null here, so missingProperty is thrown instead of
        // building a BatchItem.
        return BatchItem(
            eventsBatchMap = eventsBatchMap
                ?: throw Util.missingProperty("eventsBatchMap", "BatchItem", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BatchItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("BatchItem")
        mapOfStringEventsBatchAdapter.toJson(writer, value.eventsBatchMap)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BatchItem)"
}
