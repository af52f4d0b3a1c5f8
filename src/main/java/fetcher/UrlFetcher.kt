package fetcher

import com.ad.core.macro.MacroContext
import com.ad.core.utils.phone.ResultIO

/** Fetches the VAST documents of an ad request and fires its event URLs. */
interface UrlFetcher {

    /** Fetches [uri]; the result holds the body and the response headers. */
    fun fetch(
        uri: String,
        timeout: Double?,
        completionHandler: (ResultIO<Pair<String, Map<String, List<String>>>, Error>) -> Unit
    )

    /**
     * The interface does not say whether the completion handlers of cancelled fetches still run.
     */
    fun cancelAll()

    /** Fires an event URL after expanding its macros with [context]. */
    fun eventFetch(urlString: String, context: MacroContext?, completionHandler: ((Boolean, String) -> Unit)?)
}
