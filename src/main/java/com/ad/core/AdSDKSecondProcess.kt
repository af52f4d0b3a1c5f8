/*
 * Keeps the application context for a second process and publishes the passed context to
 * CommonContext. initialize clears earlier values through cleanup first.
 */
package com.ad.core

import android.content.Context
import com.obleno.common.CommonContext

object AdSDKSecondProcess {

	private var appContext: Context? = null

	val applicationContext: Context?
		get() = appContext

	fun initialize(context: Context) {
		cleanup()
		appContext = context.applicationContext
		CommonContext.secondaryContext = context
	}

	fun cleanup() {
		appContext = null
		CommonContext.secondaryContext = null
	}
}
