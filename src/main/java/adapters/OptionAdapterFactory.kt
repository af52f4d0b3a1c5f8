/*
 * Returns an OptionAdapter for an unannotated Option<T>, whose inner adapter Moshi resolves for T.
 * A raw Option, any other type or any annotation gives null, so Moshi moves on.
 */
package adapters

import arrow.core.Option
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Adapter factory for [Option].
 */
object OptionAdapterFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return if (annotations.isEmpty() && type is ParameterizedType) {
            if (type.rawType == Option::class.java && type.actualTypeArguments.size == 1) {
                val adapter: JsonAdapter<Any?> = moshi.adapter(type.actualTypeArguments[0])
                OptionAdapter(adapter)
            } else null
        } else null
    }
}
