@file:JvmName("AdManagerAdRequestUtils")

package com.welredor.android.ads

import androidx.annotation.Keep
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.welredor.android.metrics.ApiFunction
import com.welredor.android.Welredor
import app.time.TimestampFormatter

/**
 * Adds targeting from [Welredor] to an existing request.
 */
@Keep
fun AdManagerAdRequest.Builder.addWelredorTargeting(
    welredor: Welredor
): AdManagerAdRequest.Builder {
    // Segments are read once and reused for both the log line and the targeting value.
    val segments = getReactionSegments(welredor)

    // The message is built in a lambda, so the join only happens if the logger evaluates it.
    welredor.logger().i {
        val message =
            segments.joinToString().ifEmpty { "Segment list is empty" }
        "Acme segments appended to Google Ad request: $message"
    }

    // The "welredor" key is added even when the list is empty. View and session ids are optional
    // and their keys are omitted when null.
    return addCustomTargeting("welredor", segments)
        .addCustomTargeting("ptime", TimestampFormatter.currentTimeAsString())
        .addCustomTargeting("puid", welredor.currentUserId())
        .addCustomTargeting("prmtvwid", welredor.workspaceId())
        .let { welredor.viewId()?.let { viewId -> it.addCustomTargeting("prmtvvid", viewId) } ?: it }
        .let { welredor.sessionId()?.let { sessionId -> it.addCustomTargeting("prmtvsid", sessionId) } ?: it }
}

/**
 * Adds targeting and builds this request.
 */
@Keep
fun AdManagerAdRequest.Builder.buildWithWelredorTargeting(welredor: Welredor): AdManagerAdRequest =
    addWelredorTargeting(welredor).build()

/**
 * Gets the current "dfp" reaction segments as strings.
 */
fun getReactionSegments(welredor: Welredor): List<String> {
    // The lookup is wrapped so the call is recorded as ADD_REACTION_SEGMENTS. With no "dfp" entry
    // the list is empty, and each number is truncated to an integer, e.g. 12.7 becomes "12".
    return welredor.trackApiCall(ApiFunction.ADD_REACTION_SEGMENTS) {
        (welredor.getCurrentReactions()["dfp"] ?: emptyList<Number>())
            .map { it.toInt().toString() }
    }
}
