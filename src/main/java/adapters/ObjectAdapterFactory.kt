/*
 * Wraps Moshi's adapter for Object so that untyped values parse unchanged, but a double with no
 * fractional part is written as a whole number. For example, 3.0 is written as 3 while 2.5 stays
 * 2.5.
 */
package adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Writes integral doubles held in untyped values as longs.
 */
object ObjectAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type?, annotations: MutableSet<out Annotation>?, moshi: Moshi): JsonAdapter<*>? {
        if (type != Object::class.java) return null

        val nextAnnotations = annotations ?: emptySet()
        // nextAdapter skips this factory, so the wrapper gets the next adapter for Object rather
        // than itself.
        val adapter = moshi.nextAdapter<Any>(
            this,
            Object::class.java,
            nextAnnotations,
        )

        return IntegralDoubleAdapter(adapter)
    }

    private class IntegralDoubleAdapter(private val adapter: JsonAdapter<Any>) : JsonAdapter<Any>() {
        override fun fromJson(reader: JsonReader): Any? {
            return adapter.fromJson(reader)
        }

        override fun toJson(writer: JsonWriter, value: Any?) {
            if (value is Double) {
                // For a whole value the remainder is 0.0, so 3.0 % 1 == 0.0 takes this branch.
                // toLong clamps values outside the Long range.
                if (value % 1 == 0.0) {
                    writer.value(value.toLong())
                } else {
                    writer.value(value)
                }
            } else {
                // Anything that is not a Double, such as maps, lists, strings or null, is written
                // by the wrapped adapter.
                adapter.toJson(writer, value)
            }
        }
    }
}
