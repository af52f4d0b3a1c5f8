/*
 * Completes a dynamic upload by logging a finish or an error to the data collector under the
 * "dynamic" tag, then reporting the boolean outcome to the owning sender's session callback.
 */
package com.obleno.obfuscated.tracking

import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.datacollector.DataCollectorManager
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class DynamicUploadResultCallback(val owner: DynamicUploadSender) : Lambda<Unit>(2), Function2<URLDataTask, ResultIO<*, *>, Unit> {

    override operator fun invoke(task: URLDataTask, result: ResultIO<*, *>) {
        val success = result is ResultIO.Success
        if (success) {
            DataCollectorManager.analyticsLogFinish("dynamic")
            owner.session.callback.invoke(success)
        } else {
            // The error code is null when the failure is not an SDKError, and it is logged that
            // way.
            val errorCode: SDKError.SDKErrorCode? = (result.failure as? SDKError)?.sdkErrorCode
            DataCollectorManager.analyticsLogError(errorCode, "dynamic")
            owner.session.callback.invoke(success)
        }
    }
}
