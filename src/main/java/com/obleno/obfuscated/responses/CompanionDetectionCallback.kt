/*
 * Reports a detected companion when a request succeeds with a non-empty first string in its result
 * pair, tagging it with the provider's current ad id.
 */
package com.obleno.obfuscated.responses

import com.ad.core.utils.phone.ResultIO
import c6.AdMetadata
import kotlin.Pair
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CompanionDetectionCallback(firstUnused: String, secondUnused: String, thirdUnused: String, val companionDetector: CompanionDetector, val adIdProvider: AdMetadata) : Lambda<Unit>(1), Function1<ResultIO<*, *>, Unit> {

    override operator fun invoke(it: ResultIO<*, *>) {
        val res = (it.success as Pair<*, *>?)?.first as String?
        if (res?.isNotEmpty() == true) {
            // With no ad id, the detection is dropped without being reported.
            val adId = adIdProvider.adId ?: return

            // The detection is reported to the detector's enclosing instance
            companionDetector.`this$0`.companionDetected(adId, res)
        }
    }
}
