/*
 * Completion callback for an ad request. With a non-null ad list it builds an AdManagerImpl,
 * copies the macro context, analytics lifecycle and PAL nonce handler from the enclosing request,
 * logs and announces the manager, then passes it to outer.callback. With a null list it passes
 * sdkError instead.
 */
package com.obleno.obfuscated.adrequest

import com.ad.core.module.ModuleManager
import com.obleno.obfuscated.admanager.AdManagerImpl

class AdManagerCreatedHandler(private val outer: FinalAdTreeScope) :
    (List<Ad>?, Map<Int, Any?>?, Error?, Pair<String?, Int?>?) -> Unit {

    override operator fun invoke(ads: List<Ad>?, extras: Map<Int, Any?>?, sdkError: Error?, vastInfo: Pair<String?, Int?>?) {
        if (ads != null) {
            val adManager =
                AdManagerImpl(
                    ads = ads.toMutableList(),
                    extras = extras
                )
            adManager.macroContext = this.outer.macroContext
            adManager.analyticsLifecycle = this.outer.connection.adRequest.analyticsLifecycle
            adManager.palNonceHandler = this.outer.connection.adRequest.palNonceHandler
            this.outer.connection.logAdManagerCreated(adManager)
            ModuleManager.adManagerCreatedWith(adManager)
            this.outer.callback(adManager, null)
        } else {
            this.outer.callback(null, sdkError)
        }
    }
}
