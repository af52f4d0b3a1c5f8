/*
 * Runs one HTTP request through Utils.synchronousApiCall on the IO dispatcher and hands the
 * outcome to an optional callback on the main dispatcher. On success the result holds the response
 * body string and the header map. Any caught exception becomes a Failure whose SDKError code
 * depends on the exception type. Each execute call overwrites the stored job, so cancel reaches
 * only the latest request.
 */
package com.ad.core.utils.phone

import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.exceptions.Not2xxHTTPStatusCodeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InterruptedIOException
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

class URLDataTask(
    val urlString: String,
    val httpMethod: Utils.HttpMethodEnum = Utils.HttpMethodEnum.GET,
    val headers: Map<String, String?>? = null,
    val body: ByteArray? = null,
    val timeout: Int? = 60000
) {
    /**
     * Null until execute is first called, so cancel before then does nothing.
     */
    private var job: Job? = null

    fun cancel() {
        job?.cancel()
    }

    fun execute(callback: ((URLDataTask, ResultIO<Pair<String, Map<String, List<String>?>?>, Error>) -> Unit)? = null) {
        // The scope is created fresh with no parent job, so only cancel stops this coroutine, and
        // the callback runs on the main thread.
        job = CoroutineScope(Dispatchers.Main).launch {
            val result: ResultIO<Pair<String, Map<String, List<String>?>?>, Error> = try {
                withContext(Dispatchers.IO) {
                    val xml = Utils.synchronousApiCall(
                        urlString,
                        httpMethod,
                        headers,
                        body,
                        timeout
                    )
                    // A response without a body is treated as bad data
                    val first = xml?.first
                    // Success needs a non-null body string, while the header map may still be
                    // null.
                    if (first != null) ResultIO.Success(Pair(first, xml.second))
                    else ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.BAD_DATA_FROM_REMOTE))
                }
            } catch (e: MalformedURLException) {
                // If we have a URL but it is not well formed
                ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.MALFORMED_URL))
            } catch (e: SocketTimeoutException) {
                // On lente connexion, timeout connexion, proxy unreachable ...
                ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.REQUEST_TIMEOUT))
            } catch (e: UnknownHostException) {
                // Bad URL
                ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.UNKNOWN_HOST))
            } catch (e: InterruptedIOException) {
                // The catch order matters. SocketTimeoutException is a subclass of
                // InterruptedIOException and must be caught first, and this clause must come
                // before the broader IOException.
                ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.REQUEST_CANCELED))
            } catch (e: CancellationException) {
                // A cancel while withContext is running lands here, and since the callback call is
                // not suspending, the callback still receives REQUEST_CANCELED.
                ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.REQUEST_CANCELED))
            } catch (e: IOException) {
                // any other error, such as an IOException : probably disconnected
                ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.REQUEST_INTERRUPTED))
            } catch (e: Not2xxHTTPStatusCodeException) {
                // an http status code different from 2xx
                when (e.httpStatusCode) {
                    // Only 403 has its own code; for example, a 404 or a 500 falls to the else
                    // branch.
                    403 -> ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.RESPONSE_403_FORBIDDEN))
                    else -> ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED))
                }
            } catch (e: Exception) {
                // Generic error
                ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.BAD_DATA_FROM_REMOTE))
            }
            // The callback runs once per execute, with either the success or the mapped failure.
            callback?.invoke(this@URLDataTask, result)
        }
    }
}
