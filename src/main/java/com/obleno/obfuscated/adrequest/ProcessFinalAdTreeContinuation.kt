/*
 * Reports the outcome of a finished ad-tree fetch to callback, passing the connection state's
 * vastInfo on both paths.
 */
package com.obleno.obfuscated.adrequest

import com.ad.core.adFetcher.AdRequestConnection
import com.obleno.common.SDKError

class ProcessFinalAdTreeContinuation(
        private val ads: List<Ad>,
        private val extras: Map<Int, Array<String?>?>,
        private val callback: (List<Ad>?, Map<Int, Array<String?>?>?, Error?, Pair<String?, Int?>?) -> Unit,
        private val connectionState: AdRequestConnection.VastNode,
        private val results: List<AdRequestConnection.VastNode>,
) {
    fun process() {
        // Any ad or any extras entry counts as success; for example, an empty ad list with one
        // extras entry still reports success with no error.
        if (ads.isNotEmpty() || extras.isNotEmpty()) {
            callback(ads, extras, null, connectionState.vastInfo)
            return
        }
        // When nothing was found, the first error among the child results wins, or NO_ADS if none
        // of them carried one.
        val errors = results.mapNotNull { it.error }
        callback(
                null,
                null,
                errors.firstOrNull() ?: SDKError.buildSdkError(SDKError.SDKErrorCode.NO_ADS),
                connectionState.vastInfo
        )
    }
}
