/*
 * Wraps a URL-task completion so that each result is first logged as an AFR request on the stream
 * manager and then passed unchanged to the wrapped callback.
 */
package com.obleno.obfuscated.responses

import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.core.streaming.OblenoAdStreamManager
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

/**
 * The three strings between adRequestId and source are taken but not stored.
 */
internal class AfrLoggingCallback(val streamManager: OblenoAdStreamManager, val adRequestId: String, secondUnused: String, thirdUnused: String, fourthUnused: String, val source: String, val callback: Function1<ResultIO<Pair<String, Map<String, List<String>?>?>, Error>, Unit>) : Lambda<Unit>(2), Function2<URLDataTask, ResultIO<Pair<String, Map<String, List<String>?>?>, Error>, Unit> {

    override operator fun invoke(task: URLDataTask, it: ResultIO<Pair<String, Map<String, List<String>?>?>, Error>) {
        val currentAdBaseManager = streamManager.currentAdBaseManager

        // The manager argument is null unless the current manager is an AdBaseManagerForModules,
        // and logging runs for both success and failure.
        streamManager.logAfrRequest(adRequestId, source, if (currentAdBaseManager is AdBaseManagerForModules) currentAdBaseManager else null)
        callback.invoke(it)
    }
}
