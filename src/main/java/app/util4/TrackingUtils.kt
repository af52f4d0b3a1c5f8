/*
 * Gathers unrelated helpers behind one class that implements many callback and factory interfaces.
 * It includes one-thread executor builders, TimeUnit conversions, a fixed-text null-argument
 * check, and a reflective writer for View flags. It also rewrites tracking request URLs built from
 * '~~'-separated and '&'-separated parameters, and picks a processor object from a type and event
 * name pair. The reflected View field is looked up on the first call and kept in companion fields
 * that every instance shares.
 */
package app.util4

import android.graphics.Matrix
import android.view.View
import be.Tagged
import com.google.android.gms.internal.cast.b7_2
import com.google.android.gms.internal.cast.e7_2
import com.google.android.gms.wearable.Channel
import com.google.gson.internal.LinkedTreeMap
import com.nielsen.app.sdk.b0_2
import com.nielsen.app.sdk.c0_2
import com.nielsen.app.sdk.e0_2
import com.nielsen.app.sdk.f0_2
import com.nielsen.app.sdk.j1_2
import com.nielsen.app.sdk.k_2
import com.nielsen.app.sdk.n_2
import com.nielsen.app.sdk.o_2
import com.nielsen.app.sdk.q_2
import com.nielsen.app.sdk.r_2
import com.nielsen.app.sdk.s_2
import com.nielsen.app.sdk.t_2
import com.nielsen.app.sdk.u1_2
import com.nielsen.app.sdk.v_2
import com.nielsen.app.sdk.w_2
import com.nielsen.app.sdk.x_2
import com.nielsen.app.sdk.z_2
import app.bridge.Marker
import gm.ComparatorHolder
import hd.ChannelRequest
import k7.Constructible
import kd.TypeChecker
import re.ExecutorFactory
import re.Task
import so.TypeConstructor
import th.Sentinel
import to.DescendantsHolder
import yh.TaskContinuation
import java.lang.reflect.Field
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The companion's INSTANCE and TYPE_CHECKER_CALLBACKS are two separate objects of this class, each
 * exposed through a single interface.
 */
open class TrackingUtils() : Constructible, DescendantsHolder, TypeChecker.Callbacks, ExecutorFactory,
    TaskContinuation, b7_2, e7_2, Tagged, Marker {

    constructor(source: Any?) : this()

    /**
     * The cast fails with an exception for null or for any result that is not a
     * Channel.GetOutputStreamResult.
     */
    override fun convert(result: ChannelRequest?): Any? = (result as Channel.GetOutputStreamResult).getOutputStream()

    /**
     * Collections.emptySet is immutable, so callers cannot add descendants to the returned set.
     */
    override fun getDescendants(): Set<*> = Collections.emptySet<Any?>()

    /**
     * Each call gives a new empty Gson LinkedTreeMap, which keeps keys in insertion order.
     */
    override fun construct(): Any = LinkedTreeMap<Any, Any>()

    /**
     * A null a reaches throwNullArgumentException with slot 3, naming parameter 'a' of
     * assertEqualTypeConstructors; a null b uses slot 4 and names 'b'. Non-null constructors are
     * compared with equals, not by identity.
     */
    override fun assertEqualTypeConstructors(a: TypeConstructor?, b: TypeConstructor?): Boolean {
        if (a == null) {
            throwNullArgumentException(3)
        }
        if (b == null) {
            throwNullArgumentException(4)
        }
        return a == b
    }

    // Overwrites the bits masked by 0xC in View.mViewFlags via reflection.
    open fun setTagInternal(view: View, value: Int) {
        // The flag is set even when the field is missing, so a failed lookup is never retried and
        // every later call returns at the next null check.
        if (!viewFlagsFieldInitialized) {
            try {
                val declaredField = View::class.java.getDeclaredField("mViewFlags")
                viewFlagsField = declaredField
                declaredField.isAccessible = true
            } catch (_: NoSuchFieldException) { }
            viewFlagsFieldInitialized = true
        }
        val field = viewFlagsField ?: return
        try {
            val flags = field.getInt(view)
            // Only bits 0xC of the old flags are cleared; value is not masked. For example, flags
            // 15 and value 4 give (15 and ~0xC) = 3, then 3 or 4 = 7.
            field.setInt(view, value or (flags and 0xC.inv()))
        } catch (_: IllegalAccessException) { }
    }

    open fun setViewBounds(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        throw NullPointerException()
    }

    override fun then(task: Task<*>?): Any? {
        val sentinel = Sentinel.VALUE
        return 403
    }

    open fun setViewScale(view: View, scale: Float) {
        throw NullPointerException()
    }

    open fun getViewScale(view: View): Float {
        throw NullPointerException()
    }

    /**
     * Both overloads build the same pool through newSingleThreadExecutor; the default thread
     * factory is used here.
     */
    override fun zza(priority: Int): ExecutorService =
        newSingleThreadExecutor(1, Executors.defaultThreadFactory(), 1)

    override fun zzb(factory: ThreadFactory?, priority: Int): ExecutorService =
        newSingleThreadExecutor(1, factory, 1)

    override fun zza(factory: ThreadFactory?, priority: Int): ExecutorService {
        // One core and one maximum thread with an unbounded queue, so tasks run one at a time in
        // submission order. allowCoreThreadTimeOut lets that thread end after 60 idle seconds, and
        // the unconfigurable wrapper stops callers from casting back to ThreadPoolExecutor to
        // resize it.
        val executor = ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(), factory)
        executor.allowCoreThreadTimeOut(true)
        return Executors.unconfigurableExecutorService(executor)
    }

    /**
     * The scheduled pool has one core thread, and its wrapper hides the reconfiguration methods.
     */
    override fun zza(threadCount: Int, factory: ThreadFactory?, priority: Int): ScheduledExecutorService =
        Executors.unconfigurableScheduledExecutorService(
            Executors.newScheduledThreadPool(1, factory)
        )

    open fun beginTracking(view: View) {
        throw NullPointerException()
    }

    open fun updateMatrix(view: View, matrix: Matrix) {
        throw NullPointerException()
    }

    open fun stopTracking(view: View) {
        throw NullPointerException()
    }

    open fun applyMatrix(view: View, matrix: Matrix) {
        throw NullPointerException()
    }

    companion object {
        private const val RETRY_INCREMENT_BY: Int = 1
        private const val RND_PARAM: String = "&rnd="

        @JvmField
        var viewFlagsField: Field? = null

        @JvmField
        var viewFlagsFieldInitialized: Boolean = false

        @JvmField
        val INSTANCE: ExecutorFactory = TrackingUtils()

        @JvmField
        val TYPE_CHECKER_CALLBACKS: TypeChecker.Callbacks = TrackingUtils()

        @JvmStatic
        fun comparator(): Comparator<*> = ComparatorHolder.INSTANCE

        @JvmStatic
        fun isValidByte(value: Byte): Boolean = value >= 0

        @JvmStatic
        fun isValidUpperByte(value: Byte): Boolean = value > -65

        @JvmStatic
        fun compare(value: Double, sourceUnit: TimeUnit, targetUnit: TimeUnit): Double {
            // multiplier is how many target units fit in one source unit, for example SECONDS to
            // MILLISECONDS gives 1000, so 2.5 becomes 2500.0. Going the other way, the truncating
            // convert gives 0, so the value is divided by 1000 instead.
            val multiplier = targetUnit.convert(1L, sourceUnit)
            return if (multiplier > 0L) {
                value * multiplier
            } else {
                value / sourceUnit.convert(1L, targetUnit).toDouble()
            }
        }

        /**
         * TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE
         * on overflow, so 1500 milliseconds becomes 1 second.
         */
        @JvmStatic
        fun reduce(value: Long, sourceUnit: TimeUnit, targetUnit: TimeUnit): Long =
            targetUnit.convert(value, sourceUnit)

        @JvmStatic
        fun convertDurationUnit(value: Long, sourceUnit: TimeUnit, targetUnit: TimeUnit): Long =
            targetUnit.convert(value, sourceUnit)

        /**
         * Gives the same one-thread, idle-timeout pool as the factory overload of zza.
         */
        @JvmStatic
        fun newSingleThreadExecutor(threadCount: Int, factory: ThreadFactory?, priority: Int): ExecutorService {
            val executor = ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(), factory)
            executor.allowCoreThreadTimeOut(true)
            return Executors.unconfigurableExecutorService(executor)
        }

        // Builds the @NotNull violation message for the given argument slot and throws it.
        @JvmStatic
        fun throwNullArgumentException(index: Int): Nothing {
            // The first slot holds the parameter name, the second a fixed class path, and the
            // third the method name. Index 3 gives "Argument for @NotNull parameter 'a' of
            // ….assertEqualTypeConstructors must not be null"; any index not listed falls back to
            // 'a' and assertEqualTypes.
            val args = arrayOfNulls<Any>(3)
            args[0] = when (index) {
                1, 4 -> "b"
                2, 7 -> "typeCheckingProcedure"
                5, 10 -> "subtype"
                6, 11 -> "supertype"
                8 -> "type"
                9 -> "typeProjection"
                else -> "a"
            }
            args[1] = "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckerProcedureCallbacksImpl"
            args[2] = when (index) {
                3, 4 -> "assertEqualTypeConstructors"
                5, 6, 7 -> "assertSubtype"
                8, 9 -> "capture"
                10, 11 -> "noCorrespondingSupertype"
                else -> "assertEqualTypes"
            }
            val message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", *args)
            throw IllegalArgumentException(message)
        }

        @JvmStatic
        fun createProcessor(
            index: Int,
            processorName: String?,
            processorType: String?,
            eventType: String?,
            url: String?,
            context: u1_2?,
            stateProc: k_2?
        ): j1_2? {
            // With a null or empty url, the method returns null after passing stateProc two
            // messages, one naming index and one naming processorName. With a url but a null type
            // or event name, it returns null and sends no messages.
            if (url != null && url.isNotEmpty()) {
                if (processorType != null && eventType != null) {
                    // Matching ignores case and the first matching pair wins, so "DCRVideo" with
                    // "Interval" yields r_2. Any other pair falls through to z_2, which also
                    // receives both names.
                    return when {
                        processorType.equals("dcrvideo", ignoreCase = true) && eventType.equals("impression", ignoreCase = true) -> s_2(index, context, stateProc)
                        processorType.equals("dcrvideo", ignoreCase = true) && eventType.equals("interval", ignoreCase = true) -> r_2(index, context, stateProc)
                        processorType.equals("dcrvideo", ignoreCase = true) && eventType.equals("streamduration", ignoreCase = true) -> q_2(index, context, stateProc)
                        processorType.equals("dcrstatic", ignoreCase = true) && eventType.equals("appstart", ignoreCase = true) -> n_2(index, context, stateProc)
                        processorType.equals("dcrstatic", ignoreCase = true) && eventType.equals("impression", ignoreCase = true) -> o_2(index, context, stateProc)
                        processorType.equals("ocr", ignoreCase = true) && eventType.equals("impression", ignoreCase = true) -> b0_2(index, context, stateProc)
                        processorType.equals("mtvr", ignoreCase = true) && eventType.equals("impression", ignoreCase = true) -> w_2(index, context, stateProc)
                        processorType.equals("mtvr", ignoreCase = true) && eventType.equals("episode", ignoreCase = true) -> x_2(index, context, stateProc)
                        processorType.equals("mtvr", ignoreCase = true) && eventType.equals("interval", ignoreCase = true) -> v_2(index, context, stateProc)
                        processorType.equals("mtvr", ignoreCase = true) && eventType.equals("daypart", ignoreCase = true) -> t_2(index, context, stateProc)
                        processorType.equals("id3", ignoreCase = true) && eventType.equals("interval", ignoreCase = true) -> c0_2(index, context, stateProc)
                        processorType.equals("vrivideo", ignoreCase = true) && eventType.equals("impression", ignoreCase = true) -> f0_2(index, context, stateProc)
                        processorType.equals("vrivideo", ignoreCase = true) && eventType.equals("modcadence", ignoreCase = true) -> e0_2(index, context, stateProc)
                        else -> z_2(index, processorType, eventType, context, stateProc)
                    }
                }
            } else if (stateProc != null) {
                stateProc.l('W', "URL for processor id(%d) not found.", index)
                stateProc.m(7, 'E', "(%s) Processor not initialized correctly", processorName)
            }
            return null
        }

        @JvmStatic
        fun replaceRetryReason(url: String?, reason: String?): String? {
            var result = url
            if (result != null && result.contains("retryreason,")) {
                // The last "retryreason," starts the segment, which ends at the next "~~" or at
                // the end of the url.
                var retrySubstring = result.substring(result.lastIndexOf("retryreason,"))
                if (retrySubstring.contains("~~")) {
                    retrySubstring = retrySubstring.substring(0, retrySubstring.indexOf("~~"))
                }
                // String.replace swaps every copy of that segment, so "a~~retryreason,old~~b" with
                // reason "new" becomes "a~~retryreason,new~~b". A null reason is written as the
                // text "null".
                result = result.replace(retrySubstring, "retryreason,$reason")
            }
            return result
        }

        @JvmStatic
        fun incrementRetry(url: String?, retryMap: MutableMap<Long?, Int?>?, requestId: Long?): String? {
            var updated = url
            // The count starts at 1 and stays 1 when the url has no number after "retry,".
            // Trailing empty parts are dropped, so "retry," alone splits to one part.
            var retryCount = RETRY_INCREMENT_BY
            if (updated != null && updated.contains("retry,")) {
                var retrySubstring = updated.substring(updated.lastIndexOf("retry,"))
                if (retrySubstring.contains("~~")) {
                    retrySubstring = retrySubstring.substring(0, retrySubstring.indexOf("~~"))
                }
                val parts = retrySubstring.split(",").dropLastWhile { it.isEmpty() }
                if (parts.size == 2) {
                    // "retry,2" gives 3. A non-numeric count makes toInt throw
                    // NumberFormatException.
                    retryCount = RETRY_INCREMENT_BY + parts[1].toInt()
                }
                // An existing map entry takes the count read from the url; a missing one is set to
                // 1 even if the url shows a higher count.
                if (retryMap != null) {
                    if (retryMap[requestId] != null) {
                        retryMap[requestId] = retryCount
                    } else {
                        retryMap[requestId] = RETRY_INCREMENT_BY
                    }
                }
                updated = updated.replace(retrySubstring, "retry,$retryCount")
            } else if (retryMap != null) {
                if (retryMap[requestId] != null) {
                    retryMap[requestId] = retryMap[requestId]!! + RETRY_INCREMENT_BY
                } else {
                    retryMap[requestId] = RETRY_INCREMENT_BY
                }
            }
            return updated
        }

        @JvmStatic
        fun sanitizeUrlParams(url: String?): String? {
            var updated = url
            if (updated != null && updated.contains("&c62=")) {
                // The segment starts with "&", so splitting it on "&" gives an empty first part.
                // Three or more parts mean another parameter follows, and the cut at the second
                // "&" keeps only the "&c62=…" piece.
                var sendSubstring = updated.substring(updated.lastIndexOf("&c62="))
                if (sendSubstring.split("&").dropLastWhile { it.isEmpty() }.size >= 3) {
                    sendSubstring = sendSubstring.substring(0, sendSubstring.indexOf("&", sendSubstring.indexOf("&") + 1))
                }
                val parts = sendSubstring.split(",").dropLastWhile { it.isEmpty() }
                // "&c62=sendTime,12345" becomes "&c62=sendTime,DEFAULTSENDTIME". With no comma, or
                // more than one, everything after the first comma-free part is replaced by a lone
                // ",".
                if (parts.size == 2) {
                    val builder = StringBuilder()
                    builder.append(parts[0]).append(",").append("DEFAULTSENDTIME")
                    updated = updated.replace(sendSubstring, builder.toString())
                } else {
                    updated = updated.replace(sendSubstring, parts[0] + ",")
                }
            }
            // Deletes the last "&vtoff=" parameter up to the next "&", or to the end of the url.
            if (updated != null && updated.contains("&vtoff=")) {
                var vtoffSubstring = url!!.substring(url.lastIndexOf("&vtoff="))
                if (vtoffSubstring.split("&").dropLastWhile { it.isEmpty() }.size >= 3) {
                    vtoffSubstring = vtoffSubstring.substring(0, vtoffSubstring.indexOf("&", vtoffSubstring.indexOf("&") + 1))
                }
                updated = updated.replace(vtoffSubstring, "")
            }
            // Deletes the last "&rnd=" parameter the same way, so "…&rnd=42&z=1" loses "&rnd=42".
            if (updated != null && updated.contains(RND_PARAM)) {
                var rndSubstring = url!!.substring(url.lastIndexOf(RND_PARAM))
                if (rndSubstring.split("&").dropLastWhile { it.isEmpty() }.size >= 3) {
                    rndSubstring = rndSubstring.substring(0, rndSubstring.indexOf("&", rndSubstring.indexOf("&") + 1))
                }
                updated = updated.replace(rndSubstring, "")
            }
            return updated
        }

        @JvmStatic
        fun compareNullable(a: Comparable<Any?>?, b: Comparable<Any?>?): Int {
            val result: Int
            // The same reference, including two nulls, compares as 0. Otherwise null sorts before
            // any non-null value.
            if (a === b) {
                result = 0
            } else if (a != null) {
                result = if (b != null) a.compareTo(b) else 1
            } else {
                result = -1
            }
            return result
        }
    }
}
