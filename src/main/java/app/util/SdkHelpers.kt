/*
 * SdkHelpers is a BiFunction that nests a (value, int) pair with an SdkConfiguration, and a
 * BiPredicate that compares two (flag, text) pairs by flag alone. PRIMARY and SECONDARY are two
 * instances of it. Its companion holds stateless helpers: a name-to-id table for animation
 * attributes, string and StringBuilder builders, a one-entry HashMap factory, and logging wrappers
 * that write to Logger, standard error or the RevenueCat log. Each helper stands alone, so no call
 * order is needed.
 */
package app.util

import android.net.Uri
import java.util.function.BiFunction as PairFunction
import java.util.function.BiPredicate as PairPredicate
import app.runtime.throwOnFailure
import com.revenuecat.purchases.common.log

class SdkHelpers : PairFunction<Pair<Any, Int>, com.welredor.android.config.api.model.SdkConfiguration, Pair<Pair<Any, Int>, com.welredor.android.config.api.model.SdkConfiguration>>, PairPredicate<Pair<Boolean, String>, Pair<Boolean, String>> {

    override fun apply(t: Pair<Any, Int>, u: com.welredor.android.config.api.model.SdkConfiguration): Pair<Pair<Any, Int>, com.welredor.android.config.api.model.SdkConfiguration> {
        return t to u
    }

    /**
     * The text halves are ignored, so (true, "a") and (true, "b") test true, while (true, "a") and
     * (false, "a") test false.
     */
    override fun test(t: Pair<Boolean, String>, u: Pair<Boolean, String>): Boolean {
        return t.first == u.first
    }

    companion object {

        /**
         * Neither instance holds state, so they behave the same and only their identity differs.
         */
        @kotlin.jvm.JvmField val PRIMARY = SdkHelpers()
        @kotlin.jvm.JvmField val SECONDARY = SdkHelpers()

        /**
         * Matches names exactly and case-sensitively, and others give -1. This is not the same
         * table as IndexedHelpers: "alpha" gives 303 here and 403 there, and "elevation",
         * "target", "frame" and "pivotTarget" exist only here.
         */
        @JvmStatic
        fun attributeIdFor(attributeName: String): Int = when (attributeName) {
            "alpha" -> 303
            "elevation" -> 307
            "rotationX" -> 308
            "rotationY" -> 309
            "rotationZ" -> 310
            "scaleX" -> 311
            "scaleY" -> 312
            "translationX" -> 304
            "translationY" -> 305
            "translationZ" -> 306
            "visibility" -> 302
            "curveFit" -> 301
            "progress" -> 315
            "pathRotate" -> 316
            "easing" -> 317
            "target" -> 101
            "frame" -> 100
            "pivotTarget" -> 318
            "pivotX" -> 313
            "pivotY" -> 314
            else -> -1
        }

        @JvmStatic
        fun buildMixedString(first: Int, middle: String, count: Long, suffix: String): String {
            val sb = StringBuilder(first)
            sb.append(middle)
            sb.append(count)
            sb.append(suffix)
            return sb.toString()
        }

        /**
         * Mutates the caller's builder, and a null message is appended as "null".
         */
        @JvmStatic
        fun appendErrorMessage(exception: java.lang.Exception, sb: StringBuilder): String {
            sb.apply {
                append(exception.message)
            }
            return sb.toString()
        }

        /**
         * ("took ", 250L, " ms") gives "took 250 ms".
         */
        @JvmStatic
        fun concatLong(prefix: String, longValue: Long, suffix: String): String {
            return "$prefix$longValue$suffix"
        }

        /**
         * A null uri is written as "null".
         */
        @JvmStatic
        fun concatUri(prefix: String, uri: Uri?): String {
            return "$prefix$uri"
        }

        @JvmStatic
        fun concatInt(prefix: String, infix: String, intValue: Int): String {
            return "$prefix$infix$intValue"
        }

        /**
         * The char is appended as a character, so builder "x=" with 5 and ';' gives "x=5;".
         */
        @JvmStatic
        fun appendIntChar(sb: StringBuilder, intValue: Int, charValue: Char): String {
            sb.apply {
                append(intValue)
                append(charValue)
            }
            return sb.toString()
        }

        @JvmStatic
        fun appendIntString(sb: StringBuilder, intValue: Int, strValue: String): String {
            sb.apply {
                append(intValue)
                append(strValue)
            }
            return sb.toString()
        }

        @JvmStatic
        fun appendStringChars(sb: StringBuilder, str: String, c1: Char, c2: Char): String {
            sb.apply {
                append(str)
                append(c1)
                append(c2)
            }
            return sb.toString()
        }

        @JvmStatic
        fun appendTwo(sb: StringBuilder, a: String, b: String): String {
            sb.apply {
                append(a)
                append(b)
            }
            return sb.toString()
        }

        @JvmStatic
        fun appendFour(sb: StringBuilder, a: String, b: String, c: String, d: String): String {
            sb.apply {
                append(a)
                append(b)
                append(c)
                append(d)
            }
            return sb.toString()
        }

        /**
         * The HashMap is mutable, so callers may add more entries.
         */
        @JvmStatic
        fun singletonMap(key: String, value: String): java.util.HashMap<String, String> {
            val map = java.util.HashMap<String, String>()
            map[key] = value
            return map
        }

        // Rethrows a failed result before handing out a fresh reference holder.
        @JvmStatic
        fun newObjectRef(value: kotlin.Any?): kotlin.jvm.internal.Ref.ObjectRef<kotlin.Any?> {
            value.throwOnFailure()
            // The holder's element starts as null and does not depend on value.
            return kotlin.jvm.internal.Ref.ObjectRef<kotlin.Any?>()
        }

        /**
         * Each key takes the value listed just before it, so d=1, v1=2, v2=3, v3=4 gives k1=1,
         * k2=2, k3=3, k4=4. A repeated key keeps the later value, and entries for other keys stay.
         */
        @JvmStatic
        fun putFourEntries(d: Int, map: java.util.HashMap<String, Int>, k1: String, v1: Int, k2: String, v2: Int, k3: String, v3: Int, k4: String): Unit {
            map[k1] = d
            map[k2] = v1
            map[k3] = v2
            map[k4] = v3
        }

        /**
         * Appends the message to the caller's builder, logs the text at error level, then prints
         * the stack trace to standard error.
         */
        @JvmStatic
        fun logErrorWithTrace(exception: java.lang.Exception, sb: StringBuilder): Unit {
            sb.apply {
                append(exception.message)
            }
            app.media.Logger.e(sb.toString())
            exception.printStackTrace()
        }

        /**
         * The same as logErrorWithTrace, under the name the model classes call.
         */
        @JvmStatic
        fun logErrorWithTrace(exception: java.lang.Exception, message: String): Unit =
            logErrorWithTrace(exception, StringBuilder(message))

        /**
         * Like logError below, this is a plain alias that passes the same builder on.
         */
        @JvmStatic
        fun logException(exception: java.lang.Exception, sb: StringBuilder): Unit = logErrorWithTrace(exception, sb)

        @JvmStatic
        fun logError(exception: java.lang.Exception, sb: StringBuilder): Unit = logErrorWithTrace(exception, sb)

        /**
         * Passes message on unchanged, with no formatting or level added.
         */
        @JvmStatic
        fun logDebugMessage(host: app.service.ServiceHost, message: String): Unit {
            host.logger().channel().log(message)
        }

        /**
         * Only the first limit args are used: copyOf pads with nulls when limit exceeds args.size,
         * and a negative limit throws. Args ["a", "b", "c"], limit 2 and format "%s-%s" give
         * "a-b", while a format needing more arguments than limit throws
         * MissingFormatArgumentException. Formatting uses the default locale.
         */
        @JvmStatic
        fun logFormatted(args: Array<Any?>, limit: Int, format: String, tag: String, intent: com.revenuecat.purchases.common.LogIntent): Unit {
            val message = java.lang.String.format(format, *java.util.Arrays.copyOf(args, limit))
            log(intent, message)
        }
    }
}
