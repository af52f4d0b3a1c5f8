/*
 * Converts between Event instances and JSON objects with capitalized keys, in both directions.
 * Reading walks the object once and stores each decoded value in a local. It also clears one bit
 * in a mask for each optional key it sees. That mask decides whether Event is built through its
 * plain constructor or through a reflective one that applies defaults. Writing emits all ten keys
 * in a fixed order, and the only mutable state is the cached reflective constructor.
 */
package com.obleno.core.analytics.internal.model.request

import castmedia.AdapterResolver
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {
    /**
     * Looked up on the first read that lacks an optional key, then reused. It is volatile so a
     * reference stored by one thread is seen by others; two racing threads may both look it up,
     * and either result is kept.
     */
    @Volatile
    private var constructorRef: Constructor<Event>? = null

    /**
     * selectName returns the index in this list. This order must match the branch numbers in
     * fromJson and the bit positions in the mask, or values land in the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("EventType", "Attributes", "Metrics",
            "Timestamp", "ClientSdkVersion", "AppPackageName", "AppTitle", "AppVersionCode", "SdkName", "Session")

    /**
     * Used for the required eventType and timestamp; a JSON null from it is turned into an error
     * in fromJson rather than stored.
     */
    private val stringAdapter: JsonAdapter<String> = AdapterResolver.adapterForClass(moshi, String::class.java,
            "eventType", "moshi.adapter(String::cl\u2026Set(),\n      \"eventType\")")

    /**
     * One adapter serves both attributes and metrics, since both are maps from String to Any.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
            AdapterResolver.adapterForType(moshi,
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            "attributes", "moshi.adapter(Types.newP\u2026emptySet(), \"attributes\")")

    private val nullableStringAdapter: JsonAdapter<String?> =
            AdapterResolver.adapterForClass(moshi, String::class.java, "clientSdkVersion",
            "moshi.adapter(String::cl\u2026et(), \"clientSdkVersion\")")

    private val nullableSessionAdapter: JsonAdapter<Session?> =
            AdapterResolver.adapterForClass(moshi, Session::class.java, "session",
            "moshi.adapter(Session::c\u2026   emptySet(), \"session\")")

    /**
     * Unknown keys are skipped with their values, and a repeated key overwrites the earlier value.
     * A required key that is null fails at once, while one that never appears fails only after the
     * object is closed.
     */
    override fun fromJson(reader: JsonReader): Event {
        var eventType: String? = null
        var attributes: Map<String, Any>? = null
        var metrics: Map<String, Any>? = null
        var timestamp: String? = null
        var clientSdkVersion: String? = null
        var appPackageName: String? = null
        var appTitle: String? = null
        var appVersionCode: String? = null
        var sdkName: String? = null
        var session: Session? = null
        // One bit per optional property; a cleared bit means the property was read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Required properties have no default, so they get no mask bit; an explicit null
                // fails here with unexpectedNull.
                0 -> eventType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventType",
                        "EventType", reader)
                1 -> {
                    attributes = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Clearing bit 1 marks attributes as present even when the JSON value was
                    // null, so null rather than the default is passed on.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    metrics = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "Timestamp",
                reader)
                4 -> {
                    clientSdkVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    appPackageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    appTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    appVersionCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    sdkName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    session = nullableSessionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()
        // Bits 0 and 3 belong to eventType and timestamp and are never cleared, so 0xfffffc09
        // means all eight optional keys were seen. An object without "Session" leaves bit 9 set,
        // giving 0xfffffe09, and falls through to the defaults path.
        if (mask0 == 0xfffffc09.toInt()) {
            return Event(
                eventType = eventType ?: throw Util.missingProperty("eventType", "EventType", reader),
                attributes = attributes,
                metrics = metrics,
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "Timestamp", reader),
                clientSdkVersion = clientSdkVersion,
                appPackageName = appPackageName,
                appTitle = appTitle,
                appVersionCode = appVersionCode,
                sdkName = sdkName,
                session = session
            )
        }
        // Some optional properties are absent: use the synthetic constructor so their defaults apply
        val localConstructor: Constructor<Event> = this.constructorRef ?: Event::class.java.getDeclaredConstructor(
                String::class.java, Map::class.java, Map::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java, Session::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Each bit still set in the mask makes Event use that parameter's default and ignore the
        // null passed for it. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            eventType ?: throw Util.missingProperty("eventType", "EventType", reader),
            attributes,
            metrics,
            timestamp ?: throw Util.missingProperty("timestamp", "Timestamp", reader),
            clientSdkVersion,
            appPackageName,
            appTitle,
            appVersionCode,
            sdkName,
            session,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: Event?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the options order. Null optional values go through their nullable
        // adapters, and whether they appear as JSON null depends on the writer's serializeNulls
        // setting.
        writer.beginObject()
        writer.name("EventType")
        stringAdapter.toJson(writer, value_.eventType)
        writer.name("Attributes")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.attributes)
        writer.name("Metrics")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.metrics)
        writer.name("Timestamp")
        stringAdapter.toJson(writer, value_.timestamp)
        writer.name("ClientSdkVersion")
        nullableStringAdapter.toJson(writer, value_.clientSdkVersion)
        writer.name("AppPackageName")
        nullableStringAdapter.toJson(writer, value_.appPackageName)
        writer.name("AppTitle")
        nullableStringAdapter.toJson(writer, value_.appTitle)
        writer.name("AppVersionCode")
        nullableStringAdapter.toJson(writer, value_.appVersionCode)
        writer.name("SdkName")
        nullableStringAdapter.toJson(writer, value_.sdkName)
        writer.name("Session")
        nullableSessionAdapter.toJson(writer, value_.session)
        writer.endObject()
    }

    /**
     * A fixed label naming the adapted type, shown when the adapter is printed.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(Event)"
    }
}
