/*
 * Converts EndpointLocation to and from a JSON object with the capitalized keys City, Country,
 * Latitude, Longitude, PostalCode and Region, using Moshi. Reading matches each name against the
 * options table and decodes its value with a nullable string or double adapter. It also sets a
 * flag for each key it sees. Once the object closes, a default EndpointLocation is built and only
 * the flagged properties are overwritten. Writing emits all six names in a fixed order.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class EndpointLocationJsonAdapter(moshi: Moshi) : JsonAdapter<EndpointLocation>() {
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(")
      append("EndpointLocation")
      append(')')
  }


  /**
   * The index of each string here is the branch number in fromJson, from 0 for City to 5 for
   * Region, so reordering these strings would send values to the wrong property.
   */
  private val `options`: JsonReader.Options = JsonReader.Options.of("City", "Country", "Latitude",
      "Longitude", "PostalCode", "Region")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "city")

  /**
   * The boxed Double type lets a JSON null decode to null instead of being read as a primitive
   * double.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "latitude")

  public override fun fromJson(reader: JsonReader): EndpointLocation {
    reader.beginObject()
    var city: String? = null
    var citySet: Boolean = false
    var country: String? = null
    var countrySet: Boolean = false
    var latitude: Double? = null
    var latitudeSet: Boolean = false
    var longitude: Double? = null
    var longitudeSet: Boolean = false
    var postalCode: String? = null
    var postalCodeSet: Boolean = false
    var region: String? = null
    var regionSet: Boolean = false
    while (reader.hasNext()) {
      // selectName returns -1 for a name outside the options table, and both the name and its
      // value are then skipped so the reader stays aligned on the next key.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          city = nullableStringAdapter.fromJson(reader)
          // The flag separates an explicit null from an absent key: {"City":null} sets city to
          // null, while an object without City keeps the constructor's value.
          citySet = true
        }
        1 -> {
          country = nullableStringAdapter.fromJson(reader)
          countrySet = true
        }
        2 -> {
          latitude = nullableDoubleAdapter.fromJson(reader)
          latitudeSet = true
        }
        3 -> {
          longitude = nullableDoubleAdapter.fromJson(reader)
          longitudeSet = true
        }
        4 -> {
          postalCode = nullableStringAdapter.fromJson(reader)
          postalCodeSet = true
        }
        5 -> {
          region = nullableStringAdapter.fromJson(reader)
          regionSet = true
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Properties absent from the Json keep the values the default constructor gave them
    val result = EndpointLocation()
    // If a key repeats, the last value read wins, because each branch simply overwrites the local
    // variable.
    result.city = if (citySet) city else result.city
    result.country = if (countrySet) country else result.country
    result.latitude = if (latitudeSet) latitude else result.latitude
    result.longitude = if (longitudeSet) longitude else result.longitude
    result.postalCode = if (postalCodeSet) postalCode else result.postalCode
    result.region = if (regionSet) region else result.region
    return result
  }

  public override fun toJson(writer: JsonWriter, value_: EndpointLocation?) {
    if (value_ == null) {
      // A null value is rejected here; nullable output needs the nullSafe wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("City")
    nullableStringAdapter.toJson(writer, value_.city)
    writer.name("Country")
    nullableStringAdapter.toJson(writer, value_.country)
    writer.name("Latitude")
    nullableDoubleAdapter.toJson(writer, value_.latitude)
    writer.name("Longitude")
    nullableDoubleAdapter.toJson(writer, value_.longitude)
    writer.name("PostalCode")
    nullableStringAdapter.toJson(writer, value_.postalCode)
    writer.name("Region")
    nullableStringAdapter.toJson(writer, value_.region)
    writer.endObject()
  }
}
