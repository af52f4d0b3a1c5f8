package com.obleno.interactivead

import android.net.Uri
import app.interactive.InteractiveAdController
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import com.obleno.interactivead.detection.shake.ShakeDetectorSettings
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.detection.Detector
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.BrowseParams
import com.obleno.interactivead.internal.model.CalendarParams
import com.obleno.interactivead.internal.model.CallParams
import com.obleno.interactivead.internal.model.DownloadImageParams
import com.obleno.interactivead.internal.model.DownloadPassParams
import com.obleno.interactivead.internal.model.InteractiveNotification
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.MultipleKeywordParams
import com.obleno.interactivead.internal.model.NavigateParams
import com.obleno.interactivead.internal.model.Params
import com.obleno.interactivead.internal.model.PermissionParams
import com.obleno.interactivead.internal.model.PlayMediaFileParams
import com.obleno.interactivead.internal.model.SendEmailParams
import com.obleno.interactivead.internal.model.ShakeParams
import com.obleno.interactivead.internal.model.SkipParams
import com.obleno.interactivead.internal.model.SpeechParams
import com.obleno.interactivead.internal.model.TapTapParams
import com.obleno.obfuscated.shake.ShakeDetector
import com.obleno.obfuscated.speech.SpeechDetector
import com.obleno.obfuscated.taptap.TapTapDetector
import org.json.JSONObject

/**
 * The interactive-ads module: for each ad of a break whose VAST carries an interactive extension
 * (`<Extension type="interactive">` holding JSON: a "method" that detects the user's answer and the
 * "actions" it triggers by key), it builds an InteractiveAdController and hands it the ad's states.
 */
object InteractivityManager : ModuleConnector, InteractiveAdController.Listener {
    /**
     * Compared exactly with each extension's type attribute; only the first matching extension is
     * read.
     */
    const val EXTENSION_TYPE = "interactive"

    class ConfigInteractiveAd(val maxMicOpen: Double = 10.0, val ignoreSilenceDuration: Boolean = false)

    var configInteractiveAd = ConfigInteractiveAd()

    /** Actions detected while no app process is in the foreground; they run when one returns. */
    val backgroundActionsList: MutableList<Action?> = mutableListOf()

    /**
     * One controller per ad: added when the ad reaches Initialized, removed when the controller
     * reports didFinish.
     */
    val controllers: MutableMap<AdDataForModules, InteractiveAdController> = mutableMapOf()

    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) = Unit

    override fun onEventReceived(event: ModuleEvent) {
        val state = event.type as? AdEvent.Type.State ?: return
        val ad = event.ad ?: return
        // A controller is built only on Initialized, so an ad first seen in a later state never
        // gets one. An ad without a usable extension is parsed again on each Initialized.
        if (state == AdEvent.Type.State.Initialized && !controllers.containsKey(ad)) {
            controllerFor(event.adBaseManagerForModules, ad)?.let { controllers[ad] = it }
        }
        // Runs after the build, so a new controller also receives the Initialized state itself.
        controllers[ad]?.adBaseManagerStateChanged(state)
    }

    private fun controllerFor(manager: AdBaseManagerForModules, ad: AdDataForModules): InteractiveAdController? {
        val json = ad.inlineAd?.inLine?.extensions?.firstOrNull { it.type == EXTENSION_TYPE }?.value ?: return null
        return try {
            val root = JSONObject(json)
            // An unknown method id gives no controller at all, whatever actions are present.
            val detector = detector(root.getJSONObject("method")) ?: return null
            val actions = mutableMapOf<Int, Action>()
            val actionsJson = root.optJSONObject("actions")
            // Keys must be integers written as strings: a key like "a" throws, and the catch then
            // drops the whole ad. Actions the factory cannot build are left out.
            actionsJson?.keys()?.forEach { key ->
                Action.ActionFactory().build(actionTypeData(actionsJson.getJSONObject(key)))?.let { actions[key.toInt()] = it }
            }
            InteractiveAdController(manager, ad, detector, actions).also {
                // Held weakly by the controller; this object is a singleton, so the reference
                // stays valid.
                it.listener = java.lang.ref.WeakReference(this)
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun detector(method: JSONObject): Detector? {
        val p = method.optJSONObject("params") ?: JSONObject()
        // has() keeps an absent value null rather than 0. A present value that is not a number
        // throws, and controllerFor catches it.
        val inactivity = if (p.has("initialInactivityTimeInMillis")) p.getLong("initialInactivityTimeInMillis") else null
        // An absent value means 10 000 ms, the same default as DetectorParams.
        val extendable = p.optLong("extendableTimeInMillis", 10_000L)
        val vibrate = if (p.has("vibrate")) p.getBoolean("vibrate") else null
        return when (method.getString("id")) {
            MethodTypeData.MethodId.SHAKE.value -> ShakeDetector(
                methodTypeData(method, MethodTypeData.MethodId.SHAKE, ShakeParams(inactivity, extendable, vibrate)),
                ShakeDetectorSettings()
            )
            MethodTypeData.MethodId.TAP_TAP.value -> TapTapDetector(
                methodTypeData(method, MethodTypeData.MethodId.TAP_TAP, TapTapParams(inactivity, extendable, vibrate))
            )
            MethodTypeData.MethodId.SPEECH.value -> SpeechDetector(
                methodTypeData(
                    method, MethodTypeData.MethodId.SPEECH, SpeechParams(
                        inactivity, extendable,
                        language = p.optString("language").ifEmpty { null },
                        silenceStartPosition = if (p.has("silenceStartPosition")) p.getLong("silenceStartPosition") else null,
                        silenceDuration = if (p.has("silenceDuration")) p.getLong("silenceDuration") else null,
                        variableListening = p.optBoolean("variableListening"),
                        triggerKeyword = p.optJSONArray("triggerKeyword")?.let { strings(it) },
                        multipleKeywords = p.optJSONArray("multipleKeywords")?.let { list ->
                            (0 until list.length()).map { i ->
                                list.getJSONObject(i).let { MultipleKeywordParams(it.getInt("id"), strings(it.getJSONArray("triggerKeyword"))) }
                            }
                        },
                        vibrate = vibrate
                    )
                )
            )
            else -> null
        }
    }

    private fun strings(array: org.json.JSONArray) = (0 until array.length()).map { array.getString(it) }

    private fun methodTypeData(method: JSONObject, id: MethodTypeData.MethodId, params: Params) =
        MethodTypeData(id, params, notifications(method), trackingEvents(method) ?: emptyMap())

    private fun actionTypeData(action: JSONObject): ActionTypeData? {
        // Returns null for an id that matches no Action.ActionId value; the comparison is
        // case-sensitive.
        val id = Action.ActionId.values().firstOrNull { it.value == action.getString("id") } ?: return null
        val p = action.optJSONObject("params") ?: JSONObject()
        fun str(name: String) = p.optString(name).ifEmpty { null }
        fun long(name: String) = if (p.has(name)) p.getLong(name) else null
        fun double(name: String) = if (p.has(name)) p.getDouble(name) else null
        val params: Params? = when (id) {
            // When a required field (url, phoneNumber, passUrl, imageUrl) is absent, params is
            // null but the action data is still built.
            Action.ActionId.BROWSE -> str("url")?.let { BrowseParams(it) }
            Action.ActionId.CALL -> str("phoneNumber")?.let { CallParams(it) }
            Action.ActionId.CALENDAR -> CalendarParams(str("title"), str("description"), str("location"), long("startTime"), long("endTime"))
            Action.ActionId.DOWNLOAD_PASS_FILE -> str("passUrl")?.let { DownloadPassParams(it) }
            Action.ActionId.DOWNLOAD_IMAGE_FILE -> str("imageUrl")?.let { DownloadImageParams(it, str("imageTitle"), str("imageDescription")) }
            Action.ActionId.NAVIGATE -> NavigateParams(str("query"), double("latitude"), double("longitude"), str("label"), str("navigationApp"), str("fallbackUri"))
            Action.ActionId.PERMISSION -> PermissionParams(p.optJSONArray("permissions")?.let { a -> (0 until a.length()).map { a.getString(it) } })
            // A missing duration becomes 0 ms, as does a missing skipOffset below.
            Action.ActionId.PLAY_MEDIA_FILE -> PlayMediaFileParams(str("mediaFile"), long("mediaFileDuration") ?: 0L, str("interactiveInfo"))
            Action.ActionId.SEND_EMAIL -> SendEmailParams(str("email"), str("subject"), str("content"))
            Action.ActionId.SKIP -> SkipParams(long("skipOffset") ?: 0L)
            else -> null
        }
        return ActionTypeData(id, params, notifications(action), trackingEvents(action))
    }

    private fun trackingEvents(json: JSONObject): Map<String, List<String>>? =
        json.optJSONObject("trackingEvents")?.let { events ->
            events.keys().asSequence().associateWith { key ->
                val urls = events.getJSONArray(key)
                (0 until urls.length()).map { urls.getString(it) }
            }
        }

    private fun notifications(json: JSONObject): Map<String, InteractiveNotification>? =
        json.optJSONObject("notifications")?.let { all ->
            all.keys().asSequence().associateWith { key ->
                all.getJSONObject(key).let { InteractiveNotification(it.getString("title"), it.getString("text"), it.optString("bigIconURL").ifEmpty { null }) }
            }
        }

    override fun shouldOverrideCouponPresenting(interactive: InteractiveAdController, url: Uri): Boolean = false

    override fun didReceiveInteractivityEvent(interactive: InteractiveAdController, event: InteractivityEvent) = Unit

    override fun didFinish(interactive: InteractiveAdController) {
        // Dropping the entry lets a later Initialized for the same ad build a new controller.
        controllers.remove(interactive.adData)
    }
}
