/*
 * Converts between EventsBatch and a JSON object holding an "Endpoint" value and an "Events" map.
 * Each value is delegated to an adapter obtained from Moshi through AdapterResolver at
 * construction. Both properties are required and have no defaults, so reading needs no presence
 * mask and builds EventsBatch with its constructor directly.
 */
package com.obleno.core.analytics.internal.model.request

import castmedia.AdapterResolver
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class EventsBatchJsonAdapter(moshi: Moshi) : JsonAdapter<EventsBatch>() {
    /**
     * Index order must match the branches in fromJson: 0 is endpoint and 1 is events.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Endpoint", "Events")

    private val endpointAdapter: JsonAdapter<Endpoint> = AdapterResolver.adapterForClass(moshi,
            Endpoint::class.java, "endpoint", "moshi.adapter(Endpoint::\u2026  emptySet(), \"endpoint\")")

    private val mapOfStringEventAdapter: JsonAdapter<Map<String, Event>> =
            AdapterResolver.adapterForType(moshi, Types.newParameterizedType(Map::class.java, String::class.java,
            Event::class.java), "events", "moshi.adapter(Types.newP\u2026a), emptySet(), \"events\")")

    override fun fromJson(reader: JsonReader): EventsBatch {
        var endpoint: Endpoint? = null
        var events: Map<String, Event>? = null
        // Unknown keys are skipped and a repeated key keeps its last value. A JSON null for either
        // key fails at once with unexpectedNull; a key that never appears fails with
        // missingProperty after the object closes.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> endpoint = endpointAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endpoint", "Endpoint",
                        reader)
                1 -> events = mapOfStringEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("events",
                        "Events", reader)
            }
        }
        reader.endObject()
        return EventsBatch(
            endpoint = endpoint ?: throw Util.missingProperty("endpoint", "Endpoint", reader),
            events = events ?: throw Util.missingProperty("events", "Events", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: EventsBatch?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, in the same order they are matched when reading.
        writer.beginObject()
        writer.name("Endpoint")
        endpointAdapter.toJson(writer, value_.endpoint)
        writer.name("Events")
        mapOfStringEventAdapter.toJson(writer, value_.events)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EventsBatch)"
    }
}
