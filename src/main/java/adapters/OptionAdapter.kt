/*
 * Maps an Option to the bare JSON of its value, with None or a null Option written as JSON null.
 * Reading turns a null result into None.
 */
package adapters

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.io.EOFException

class OptionAdapter<T>(private val ofAdapter: JsonAdapter<T>) : JsonAdapter<Option<T>>() {

    override fun fromJson(reader: JsonReader): Option<T> =
        try {
            ofAdapter.fromJson(reader).toOption()
        } catch (exception: EOFException) {
            None
        }

    override fun toJson(writer: JsonWriter, option: Option<T>?) {
        when (option) {
            is Some<T> -> ofAdapter.toJson(writer, option.value)
            is None -> writer.nullValue()
            null -> writer.nullValue()
        }
    }

}
