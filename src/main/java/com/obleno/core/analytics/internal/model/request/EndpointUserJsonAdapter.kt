/*
 * Reads and writes EndpointUser as a JSON object with a single required UserId string. Unknown
 * keys are skipped. An explicit null or a missing UserId fails through Moshi's Util helpers, which
 * report both the Kotlin property name and the JSON name.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class EndpointUserJsonAdapter(moshi: Moshi) : JsonAdapter<EndpointUser>() {
  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(")
      append("EndpointUser")
      append(')')
  }


  private val `options`: JsonReader.Options = JsonReader.Options.of("UserId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "userId")

  public override fun fromJson(reader: JsonReader): EndpointUser {
    reader.beginObject()
    var userId: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit {"UserId":null} throws at once rather than being treated as absent.
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "UserId", reader)
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // For {} userId stays null and missingProperty is thrown, and when UserId repeats the last
    // value read is used.
    return EndpointUser(
      userId = userId ?: throw Util.missingProperty("userId", "UserId", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: EndpointUser?) {
    if (value_ == null) {
      // Writing a null value is rejected, and nullSafe must wrap this adapter to allow it.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("UserId")
    stringAdapter.toJson(writer, value_.userId)
    writer.endObject()
  }
}
