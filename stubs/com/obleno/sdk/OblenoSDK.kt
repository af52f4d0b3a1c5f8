/*
 * Stand-in for the Obleno ad SDK's entry point (com.obleno.sdk, not served): it keeps the consent
 * and the install and player ids it is given; no ad service is behind it.
 */
package com.obleno.sdk

import android.app.Application
import com.ad.core.AdSDK
import com.ad.core.module.ModuleManager
import com.obleno.interactivead.InteractivityManager
import com.obleno.core.privacy.GDPRConsent
import obleno.config.OblenoSdkConfig

object OblenoSDK {

    var gdprConsent: GDPRConsent = GDPRConsent.NOT_APPLICABLE

    var config: OblenoSdkConfig? = null
        private set

    var application: Application? = null
        private set

    fun initialize(application: Application, config: OblenoSdkConfig) {
        this.application = application
        this.config = config
        AdSDK.initialize(application)
        ModuleManager.add(InteractivityManager)
    }
}
