/*
 * Reads and writes an Either as the bare JSON of whichever side it holds, with no tag naming the
 * side. Reading buffers the value once and tries the right adapter on it, falling back to the left
 * adapter only when that fails. So JSON that both sides accept always becomes Right. Writing hands
 * the held value straight to that side's adapter.
 */
package adapters

import arrow.core.Either
import arrow.core.NonFatal
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class EitherAdapter<L, R>(private val leftAdapter: JsonAdapter<L>, private val rightAdapter: JsonAdapter<R>) :
    JsonAdapter<Either<L, R>>() {

    @Suppress("NestedBlockDepth", "TooGenericExceptionCaught")
    override fun fromJson(reader: JsonReader): Either<L, R> {
        // The whole value is buffered so that both adapters can parse the same input, because the
        // reader has already moved past it.
        val peeked = reader.readJsonValue()
        // Try the right side first, fall back to the left side
        val parsed: Either<Throwable, R?> = try {
            Either.Right(rightAdapter.fromJsonValue(peeked))
        } catch (e: Throwable) {
            // Fatal errors are rethrown at once, while non-fatal ones become a Left so that the
            // left adapter still gets its chance.
            if (!NonFatal(e)) throw e
            Either.Left(e)
        }
        // A null result (for example from JSON null) counts as a failure, not a fallback: null
        // from the right adapter throws without trying the left.
        return when (parsed) {
            is Either.Right -> Either.Right(
                parsed.value ?: throw IllegalArgumentException("Right value is null")
            )
            is Either.Left -> {
                val leftParsed: Either<Throwable, L?> = try {
                    Either.Right(leftAdapter.fromJsonValue(peeked))
                } catch (e: Throwable) {
                    if (!NonFatal(e)) throw e
                    Either.Left(e)
                }
                when (leftParsed) {
                    is Either.Right -> Either.Left(
                        leftParsed.value ?: throw IllegalArgumentException("Left value is null")
                    )
                    is Either.Left -> throw IllegalArgumentException(
                        """
                        |Unable to parse either: 
                        |Right - ${parsed.value.localizedMessage}, 
                        |Left - ${leftParsed.value.localizedMessage}
                        """.trimMargin()
                    )
                }
            }
        }
    }

    override fun toJson(writer: JsonWriter, either: Either<L, R>?) {
        when (either) {
            is Either.Left -> leftAdapter.toJson(writer, either.value)
            is Either.Right -> rightAdapter.toJson(writer, either.value)
            null -> writer.nullValue()
        }
    }

}
