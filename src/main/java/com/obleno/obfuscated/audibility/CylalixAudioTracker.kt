/*
 * An audio variant of CylalixTracker that passes the AUDIO creative type and the BEGIN_TO_RENDER
 * impression type to the base tracker.
 */
package com.obleno.obfuscated.audibility

import kotlinx.coroutines.launch
import com.obleno.obfuscated.tracker.CylalixTracker
import com.obleno.obfuscated.types.CreativeType
import com.obleno.obfuscated.types.ImpressionType
import cylalix.AdEventsFactory
import cylalix.AdSessionFactory
import cylalix.MediaEventsFactory
import cylalix.CylalixTrackerData
import verification.VerificationScriptResource

internal class CylalixAudioTracker(
    verificationScriptResources: List<VerificationScriptResource>,
    cylalixAdSessionFactory: AdSessionFactory,
    cylalixAdEventsFactory: AdEventsFactory,
    cylalixAudioEventsFactory: MediaEventsFactory,
    cylalixAudioTrackerData: CylalixTrackerData
) : CylalixTracker(
    cylalixAdSessionFactory,
    cylalixAdEventsFactory,
    cylalixAudioEventsFactory,
    verificationScriptResources,
    cylalixAudioTrackerData,
    CreativeType.AUDIO,
    ImpressionType.BEGIN_TO_RENDER
) {

    /**
     * startTracking runs in a coroutine launched on coroutineScope, so true is returned before
     * tracking begins and does not report its success.
     */
    override fun onStartTracking(): Boolean {
        coroutineScope.launch {
            startTracking()
        }
        return true
    }
}
