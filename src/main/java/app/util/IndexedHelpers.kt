/*
 * Groups small static helpers: a name-to-id table for animation attributes, string and
 * StringBuilder builders, logging wrappers, a Bundle factory and lookups in a media session queue,
 * plus PlayingQueue as a holder for such a queue. The class itself is a BiFunction that pairs its
 * two arguments, with PRIMARY as a shared instance. None of the helpers share state, so they can
 * be called in any order.
 */
package app.util

import java.util.function.BiFunction as PairFunction
import app.runtime.throwOnFailure

class IndexedHelpers : PairFunction<Any?, Int, Pair<Any?, Int>> {

    /**
     * Returns Pair(t, u) unchanged, and since it holds no state, the one PRIMARY instance can be
     * reused freely.
     */
    override fun apply(t: Any?, u: Int): Pair<Any?, Int> {
        return t to u
    }

    companion object {

        @kotlin.jvm.JvmField val PRIMARY = IndexedHelpers()

        /**
         * Matches names exactly and case-sensitively, and anything else, including "Alpha", gives
         * -1. The table differs from SdkHelpers.attributeIdFor.
         */
        @JvmStatic
        fun attributeIdFor(attributeName: String): Int = when (attributeName) {
            "alpha" -> 403
            "rotationX" -> 308
            "rotationY" -> 309
            "rotationZ" -> 310
            "scaleX" -> 311
            "scaleY" -> 312
            "translationX" -> 304
            "translationY" -> 305
            "translationZ" -> 306
            "visibility" -> 402
            "curveFit" -> 401
            "progress" -> 315
            "pathRotate" -> 416
            "easing" -> 420
            "pivotX" -> 313
            "pivotY" -> 314
            else -> -1
        }

        /**
         * Uses Int arithmetic that wraps on overflow. "a" hashes to 97, so ("a", 1, 2) gives (97 +
         * 1) * 2 = 196, and a count of 0 always gives 0.
         */
        @JvmStatic
        fun hashCombine(base: String, group: Int, count: Int): Int {
            return (base.hashCode() + group) * count
        }

        @JvmStatic
        fun bundleOf(key: String, value: String?): android.os.Bundle {
            val bundle = android.os.Bundle()
            bundle.putString(key, value)
            return bundle
        }

        /**
         * Mutates the caller's builder, and the returned text includes whatever the builder
         * already held.
         */
        @JvmStatic
        fun appendViewId(recyclerView: androidx.recyclerview.widget.RecyclerView, builder: java.lang.StringBuilder): String {
            // The view's exception label, as RecyclerView builds it for its own error messages.
            builder.append(" ").append(recyclerView.toString()).append(", adapter:").append(recyclerView.adapter)
                .append(", layout:").append(recyclerView.layoutManager).append(", context:").append(recyclerView.context)
            return builder.toString()
        }

        /**
         * Uses Class.getName, so a nested class appears as Outer$Inner.
         */
        @JvmStatic
        fun appendClassName(cls: java.lang.Class<*>, builder: java.lang.StringBuilder): String {
            builder.append(cls.name)
            return builder.toString()
        }

        /**
         * ("item ", 3, "s") gives "item 3s".
         */
        @JvmStatic
        fun concatStringIntString(prefix: String, number: Int, suffix: String): String {
            return prefix + number + suffix
        }

        @JvmStatic
        fun concatThree(a: String, b: String, c: String): String {
            return a + b + c
        }

        @JvmStatic
        fun newBuilderWithChar(c: Char): java.lang.StringBuilder = java.lang.StringBuilder().append(c)

        /**
         * The capacity only presizes the builder, and a negative value makes the constructor
         * throw.
         */
        @JvmStatic
        fun newBuilderWithCapacity(capacity: Int, prefix: String): java.lang.StringBuilder {
            return java.lang.StringBuilder(capacity).append(prefix)
        }

        @JvmStatic
        fun newBuilderConcat(left: String, longValue: Long, right: String): java.lang.StringBuilder {
            return java.lang.StringBuilder().append(left).append(longValue).append(right)
        }

        @JvmStatic
        fun newBuilderPair(name: String, value: String): java.lang.StringBuilder {
            return java.lang.StringBuilder().append(name).append(value)
        }

        // Rethrows a failed result before handing out a fresh counter holder.
        @JvmStatic
        fun newIntRef(value: kotlin.Any?): kotlin.jvm.internal.Ref.IntRef {
            value.throwOnFailure()
            // The holder starts at 0 and does not depend on value.
            return kotlin.jvm.internal.Ref.IntRef()
        }

        /**
         * A null exception message is appended as "null", and the caller's builder keeps the added
         * text after the log call.
         */
        @JvmStatic
        fun logErrorMessage(exception: java.lang.Exception, sb: StringBuilder): Unit {
            sb.apply {
                append(exception.message)
            }
            app.media.Logger.e(sb.toString())
        }

        /**
         * Wraps message in a new builder, so the logged text is message followed by the exception
         * message.
         */
        @JvmStatic
        fun logErrorMessage(exception: java.lang.Exception, message: String): Unit =
            logErrorMessage(exception, StringBuilder(message))

        /**
         * ("count ", 4, "Player") logs "count 4" under the tag "Player".
         */
        @JvmStatic
        fun warnWithTag(prefix: String, middle: Int, tag: String): Unit {
            android.util.Log.w(tag, "$prefix$middle")
        }

        @JvmStatic
        fun logDebugConcat(a: String, b: String, c: String): Unit {
            app.media.Logger.d("$a$b$c")
        }

        /**
         * Returns nothing, so the result lives only in sb.
         */
        @JvmStatic
        fun appendFourParts(sb: StringBuilder, a: String, b: String, c: String, d: String): Unit {
            sb.apply {
                append(a)
                append(b)
                append(c)
                append(d)
            }
        }

        /**
         * Gives the same text as concatThree.
         */
        @JvmStatic
        fun concat(a: String, b: String, c: String): String = "$a$b$c"

        /** Appends the exception's message to the builder and returns the whole text. */
        @JvmStatic
        fun appendException(exception: java.lang.Exception, sb: StringBuilder): String {
            sb.append(exception.message)
            return sb.toString()
        }

        /** The position in the queue of the item with the given queue id, or -1. */
        @JvmStatic
        fun getMusicIndexOnQueue(queue: Iterable<android.support.v4.media.session.MediaSessionCompat.QueueItem>, queueId: Long): Int {
            // Scans linearly, so a repeated queue id returns its first position and an empty queue
            // returns -1.
            var index = 0
            for (item in queue) {
                if (item.queueId == queueId) {
                    return index
                }
                index++
            }
            return -1
        }

        @JvmStatic
        fun isIndexPlayable(index: Int, queue: List<android.support.v4.media.session.MediaSessionCompat.QueueItem>?): Boolean {
            // Returns false for a null queue and for any index outside 0 until size.
            return queue != null && index >= 0 && index < queue.size
        }
    }

    /** The queue that the car's media session plays, with the media id of the list it came from. */
    class PlayingQueue {
        /**
         * Non-null, and starts as an empty list.
         */
        var playingQueue: java.util.ArrayList<android.support.v4.media.session.MediaSessionCompat.QueueItem> = java.util.ArrayList()
        var mediaId: String? = null
    }
}
