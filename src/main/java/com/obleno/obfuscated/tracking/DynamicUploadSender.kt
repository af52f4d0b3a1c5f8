/*
 * Sends serialized dynamic data: after successful serialization it POSTs the headers and body to
 * the session's URL prefix plus "dynamic", and DynamicUploadResultCallback finishes the flow;
 * otherwise it logs a serialization error and reports false.
 */
package com.obleno.obfuscated.tracking

import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.datacollector.DataCollectorManager
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

class DynamicUploadSender(val session: AdvertisingSettingsCallback) : Lambda<Unit>(3), Function3<Boolean, Map<String, String>, ByteArray, Unit> {

    override operator fun invoke(success: Boolean, headers: Map<String, String>, body: ByteArray) {
        if (success) {
            // urlPrefix is joined directly to "dynamic", so the prefix must already contain any
            // trailing slash.
            val urlDataTask = URLDataTask(session.urlPrefix + "dynamic", Utils.HttpMethodEnum.POST, headers, body, 60_000)
            urlDataTask.execute(DynamicUploadResultCallback(this))
        } else {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, "dynamic")
            session.callback.invoke(false)
        }
    }
}
