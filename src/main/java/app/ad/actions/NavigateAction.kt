/*
 * Builds a view intent for a geo URI from navigation params and launches it from the SDK's
 * application context. A query takes precedence over a latitude/longitude pair. If neither is
 * present, or the params have another type, an error is tracked. Before launch, the resolved
 * handler must belong to one of the companion's packages; otherwise the fallback URI replaces the
 * data.
 */
package app.ad.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.ad.core.AdSDK
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.NavigateParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

class NavigateAction(override val actionTypeData: ActionTypeData) : Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    /**
     * Completion is reported in the finally block, so it also follows errors and thrown
     * exceptions.
     */
    override fun start() {
        try {
            (actionTypeData.params as? NavigateParams)?.also { params ->
                (params.query?.let { query ->
                    buildQueryIntent(query, params.navigationApp)
                } ?: run {
                    // This branch runs only when query is null. buildQueryIntent never returns
                    // null, so a query wins even when coordinates are also set.
                    if (params.latitude != null && params.longitude != null) {
                        buildNavigateIntent(params)
                    } else null
                })?.also { intent ->
                    launchIntent(intent, params.fallbackUri)
                } ?: reportError()
            } ?: reportError()
        } finally {
            listener?.get()?.actionDidFinish(this)
        }
    }

    fun launchIntent(intent: Intent, fallbackUri: String?) {
        AdSDK.applicationContext?.also {
            val resolve = intent.resolveActivity(it.packageManager)
            // If no activity matches, or the match is outside the six known packages, the fallback
            // URI is used. Without a fallback, the intent starts unchanged and may fail below.
            if (resolve == null || resolve.packageName !in listOf(
                    IGO_APP_PACKAGE, SYGIC_APP_PACKAGE, OSMAND_APP_PACKAGE, WAZE_APP_PACKAGE, GOOGLE_MAPS_APP_PACKAGE, HERE_MAPS_APP_PACKAGE
                )) {
                fallbackUri?.also {
                    intent.data = Uri.parse(it)
                    // Clearing the package lets any app that handles the fallback URI open it.
                    intent.setPackage(null)
                    listener?.get()?.actionTrackEvent(this@NavigateAction, ActionEventType.FALLBACK)
                }
            } else {
                listener?.get()?.actionTrackEvent(this, ActionEventType.STARTED)
            }
            // This assignment replaces any flags the builders set.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                it.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                reportError()
            }
        }
    }

    /**
     * Example: latitude 48.1, longitude 11.5 and label "A B" give geo:0,0?q=48.1,11.5(A%20B). The
     * label is URI-encoded; the coordinates are not.
     */
    fun buildNavigateIntent(params: NavigateParams): Intent {
        val uriString = StringBuilder("geo:0,0?q=").apply {
            append(params.latitude).append(',').append(params.longitude)
            append('(').append(Uri.encode(params.label)).append(')')
        }.toString()
        return Intent(Intent.ACTION_VIEW, Uri.parse(uriString)).apply {
            setPackage(packageForApp(params.navigationApp))
        }
    }

    fun buildQueryIntent(query: String, navigationApp: String?): Intent {
        // A query that is already a geo URI is used verbatim. Anything else becomes the q
        // parameter of geo:0,0 without encoding.
        return if (query.startsWith("geo:")) {
            Intent(Intent.ACTION_VIEW, Uri.parse(query))
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$query"))
        }.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            setPackage(packageForApp(navigationApp))
        }
    }

    fun reportError(): Unit? = listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)

    /**
     * An unknown or null app name gives a null package, which leaves the intent open to any
     * handler.
     */
    fun packageForApp(app: String?): String? = when (app) {
        "sygic" -> SYGIC_APP_PACKAGE
        "osm" -> OSMAND_APP_PACKAGE
        "waze" -> WAZE_APP_PACKAGE
        "gmaps" -> GOOGLE_MAPS_APP_PACKAGE
        "igo" -> IGO_APP_PACKAGE
        "here" -> HERE_MAPS_APP_PACKAGE
        else -> null
    }

    companion object {
        const val SYGIC_APP_PACKAGE = "com.sygic.aura"
        const val OSMAND_APP_PACKAGE = "net.osmand"
        const val WAZE_APP_PACKAGE = "com.waze"
        const val GOOGLE_MAPS_APP_PACKAGE = "com.google.android.apps.maps"
        const val IGO_APP_PACKAGE = "com.nng.igo.primong.igoworld"
        const val HERE_MAPS_APP_PACKAGE = "com.here.app.maps"
    }
}
