/*
 * Holds process-wide SDK state in one singleton: the application context, two IPC models that
 * report foreground state, a coroutine scope that copies those states into CommonContext, the
 * analytics collector and the registered modules. initialize calls cleanup first, so a repeated
 * call tears down the earlier state before building it again. cleanup undoes each step of
 * initialize. An activity lifecycle callback keeps a weak reference to the last started activity.
 */
package com.ad.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.ipc.client.ProcessIpcClient
import app.webview.CompanionManagerAccess
import com.ad.core.companion.AdCompanionOptions
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.module.ModuleManager
import com.ad.core.multiprocess.ProcessIpcModelInterface
import com.ad.core.multiprocess.internal.ProcessIpcModel
import com.obleno.common.CommonContext
import com.obleno.common.analytics.AnalyticsCollectorForModules
import ad.video.connector.AdVideoConnector
import java.lang.ref.WeakReference
import analytics.DefaultAnalyticsCollector

object AdSDK {

	var integratorContext: IntegratorContext? = null

	var playbackProcessIpcModel: ProcessIpcModelInterface? = null
		private set
	var uiProcessIpcModel: ProcessIpcModelInterface? = null
		private set

	var currentActivity: WeakReference<Activity>? = null
		private set

	internal val applicationName: String
		get() {
			// Returns an empty string before initialize has run or after cleanup has cleared the
			// context.
			val context = applicationContext ?: return ""
			val applicationInfo = context.applicationInfo
			val stringId = applicationInfo.labelRes
			// A labelRes of 0 means there is no string resource, so the raw label is used instead.
			return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
		}

	/**
	 * A null model counts as not in the foreground, so before initialize this returns false.
	 */
	fun hasAProcessInForeground(): Boolean {
		if (playbackProcessIpcModel?.isInForeground == true) return true
		return uiProcessIpcModel?.isInForeground == true
	}

	private var appContext: Context? = null
	val applicationContext: Context?
		get() = appContext

	private var coroutineScope: CoroutineScope? = null

	var analytics: AnalyticsCollectorForModules? = null
		private set

	// Tracks the most recently started Activity
	private val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
		override fun onActivityStarted(activity: Activity) {
			// The weak reference lets the activity be garbage collected. Nothing clears it on stop
			// or destroy.
			currentActivity = WeakReference(activity)
		}

		override fun onActivityResumed(activity: Activity) = Unit
		override fun onActivityPaused(activity: Activity) = Unit
		override fun onActivityStopped(activity: Activity) = Unit
		override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
		override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
		override fun onActivityDestroyed(activity: Activity) = Unit
	}

	var xpaid: String? = null

	fun initialize(context: Context) {
		// Drops any earlier IPC models, scope, modules and callback registration, so initialize
		// can be called more than once.
		cleanup()

		// The application context is stored, not the passed one. The callbacks are registered only
		// when that context is an Application.
		appContext = context.applicationContext
		CommonContext.mainContext = context

		appContext?.let {
			(it as? Application)?.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
		}

		// Initialize IPC interface
		playbackProcessIpcModel = ProcessIpcModel().also { it.initialize() }
		uiProcessIpcModel = ProcessIpcClient(context).also { it.initialize() }

		// With a plain Job, a failure in one collector cancels the other collector too.
		coroutineScope = CoroutineScope(Dispatchers.Default + Job()).also {
			it.launch {
				// Each collector runs until cleanup cancels the scope. It writes every foreground
				// state it receives into CommonContext.
				playbackProcessIpcModel?.state?.collect {
					CommonContext.playbackIsInForeground = it
				}
			}
			it.launch {
				uiProcessIpcModel?.state?.collect {
					CommonContext.uiIsInForeground = it
				}
			}
		}

		// Initialize analitics and module
		analytics = DefaultAnalyticsCollector().also { CommonContext.analytics = it }
		// ModuleManager.removeAll in cleanup removes both of these registrations.
		ModuleManager.add(CompanionManagerAccess)
		ModuleManager.add(AdVideoConnector.INSTANCE)
	}

	fun cleanup() {
		AdVideoConnector.INSTANCE.`cleanup$obleno_core_release`()

		CompanionManagerAccess.cleanup()
		UrlEventDispatcher.cleanup()
		ModuleManager.removeAll()

		analytics = null
		CommonContext.analytics = null

		xpaid = null

		// The scope is cancelled before the IPC models are cleaned up, so the collectors stop
		// before the models they read are released.
		coroutineScope?.let {
			if (it.isActive) {
				it.cancel()
			}
		}
		coroutineScope = null

		playbackProcessIpcModel?.cleanup()
		playbackProcessIpcModel = null

		uiProcessIpcModel?.cleanup()
		uiProcessIpcModel = null

		// Unregister Activity Lifecycle Callbacks
		(appContext as? Application)?.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
		appContext = null
		CommonContext.mainContext = null
	}

	/**
	 * Sets the companion options to be used by the SDK
	 *
	 * @param adCompanionOptions [AdCompanionOptions]
	 */
	fun setAdCompanionOptions(adCompanionOptions: AdCompanionOptions) {
		// The manager is reached through CompanionManagerAccess. Only the setOptions call has an
		// effect here.
		CompanionManagerAccess.companionManager.apply {
			setOptions(adCompanionOptions)
		}
	}
}
