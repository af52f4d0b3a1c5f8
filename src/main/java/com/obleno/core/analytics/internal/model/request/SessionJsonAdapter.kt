/*
 * Converts between Session and a JSON object keyed "Id", "Duration", "StartTimestamp" and
 * "StopTimestamp". Reading stores each decoded value in a local and clears one mask bit per
 * optional key seen. When all three optional keys appeared, Session is built directly; otherwise
 * it goes through a reflective defaults constructor cached in constructorRef. The required id has
 * no bit and fails on null or absence. Writing always emits the four keys in a fixed order.
 */
package com.obleno.core.analytics.internal.model.request

import castmedia.AdapterResolver
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class SessionJsonAdapter(moshi: Moshi) : JsonAdapter<Session>() {
    /**
     * Filled on the first read that lacks an optional key, then reused. It is volatile so a
     * reference stored by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<Session>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("Id", "Duration", "StartTimestamp",
            "StopTimestamp")

    private val stringAdapter: JsonAdapter<String> = AdapterResolver.adapterForClass(moshi, String::class.java,
            "id", "moshi.adapter(String::cl\u2026, emptySet(),\n      \"id\")")

    /**
     * Uses the boxed Long class, matching the nullable duration property and the constructor
     * parameter type looked up below.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = AdapterResolver.adapterForClass(moshi,
            Long::class.javaObjectType, "duration", "moshi.adapter(Long::clas\u2026  emptySet(), \"duration\")")

    /**
     * Serves both startTimestamp and stopTimestamp.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = AdapterResolver.adapterForClass(moshi,
            String::class.java, "startTimestamp", "moshi.adapter(String::cl\u2026ySet(), \"startTimestamp\")")

    override fun fromJson(reader: JsonReader): Session {
        var id: String? = null
        var duration: Long? = null
        var startTimestamp: String? = null
        var stopTimestamp: String? = null
        // One bit per optional property; a cleared bit means the property was read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for id fails at once; since id has no default, it has no mask bit.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
                1 -> {
                    // An explicit JSON null still clears the bit, so null is passed as if given
                    // rather than defaulted.
                    duration = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    startTimestamp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    stopTimestamp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff1 has bits 1, 2 and 3 cleared, meaning all three optional keys were read; bit 0
        // stays set because id is never tracked. An object with only "Id" and "Duration" leaves
        // 0xfffffffd, so the defaults path runs.
        if (mask0 == 0xfffffff1.toInt()) {
            return Session(
                id = id ?: throw Util.missingProperty("id", "Id", reader),
                duration = duration,
                startTimestamp = startTimestamp,
                stopTimestamp = stopTimestamp
            )
        }
        // Some optional properties are absent: use the synthetic constructor so their defaults apply
        val localConstructor: Constructor<Session> = this.constructorRef ?: Session::class.java.getDeclaredConstructor(
                String::class.java, Long::class.javaObjectType, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // In that example bits 2 and 3 remain set, so Session uses its defaults for both
        // timestamps. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "Id", reader),
            duration,
            startTimestamp,
            stopTimestamp,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: Session?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null values go through the nullable adapters; whether they appear as JSON null depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("Id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("Duration")
        nullableLongAdapter.toJson(writer, value_.duration)
        writer.name("StartTimestamp")
        nullableStringAdapter.toJson(writer, value_.startTimestamp)
        writer.name("StopTimestamp")
        nullableStringAdapter.toJson(writer, value_.stopTimestamp)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Session)"
    }
}
