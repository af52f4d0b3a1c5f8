/*
 * Stores a Pair as a two-element JSON array, first then second; for example, Pair(1, "a") becomes
 * [1,"a"].
 */
package adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class PairAdapter<L, R>(private val firstAdapter: JsonAdapter<L>, private val secondAdapter: JsonAdapter<R>) :
    JsonAdapter<Pair<L, R>>() {

    override fun fromJson(reader: JsonReader): Pair<L, R> {
        reader.beginArray()
        // Reading demands exactly two non-null elements.
        val first = firstAdapter.fromJson(reader) ?: throw IllegalArgumentException("first is null")
        val second = secondAdapter.fromJson(reader) ?: throw IllegalArgumentException("second is null")
        // A third element throws here, before endArray is reached, so longer arrays are rejected.
        if (reader.hasNext()) throw IllegalArgumentException("Json Pair contains more than 2 elements")
        reader.endArray()
        return Pair(first, second)
    }

    override fun toJson(writer: JsonWriter, pair: Pair<L, R>?) {
        if (pair == null) {
            // A null Pair is written as JSON null, not as an empty array.
            writer.nullValue()
        } else {
            writer.beginArray()
            firstAdapter.toJson(writer, pair.first)
            secondAdapter.toJson(writer, pair.second)
            writer.endArray()
        }
    }

}
