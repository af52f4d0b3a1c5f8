/*
 * Supplies an EitherAdapter for an unannotated Either<L, R>, building both side adapters from the
 * same Moshi instance. A raw Either, any other type or any annotation returns null, so Moshi asks
 * the next factory.
 */
package adapters

import arrow.core.Either
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object EitherAdapterFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return if (annotations.isEmpty() && type is ParameterizedType) {
            if (type.rawType == Either::class.java && type.actualTypeArguments.size == 2) {
                val leftType = type.actualTypeArguments[0]
                val rightType = type.actualTypeArguments[1]
                val leftAdapter: JsonAdapter<Any> = moshi.adapter(leftType)
                val rightAdapter: JsonAdapter<Any> = moshi.adapter(rightType)
                EitherAdapter(leftAdapter, rightAdapter)
            } else null
        } else null
    }
}
