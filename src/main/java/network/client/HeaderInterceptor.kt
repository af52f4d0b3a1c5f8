/*
 * An OkHttp interceptor that copies each outgoing request and adds fixed identifying headers
 * before passing it down the chain. The API key and application ID are fixed at construction,
 * while the user agent and platform are read from their providers on every request.
 */
package network.client

import app.platform.PlatformProvider
import app.storage.UserAgentProvider

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(
    private val userAgentProvider: UserAgentProvider,
    private val platformProvider: PlatformProvider,
    private val apiKey: String,
    private val applicationId: String
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        with(requestBuilder) {
            // addHeader appends, so a same-named header already on the request stays alongside the
            // new one.
            addHeader("User-Agent", userAgentProvider.getUserAgent())
            addHeader("X-API-Key", apiKey)
            addHeader("X-Platform", platformProvider.getPlatform().nameString)
            addHeader("X-Application-Id", applicationId)
            addHeader("X-Version", "1.5.12 (37)")
            addHeader("Content-Type", "application/json")
        }
        return chain.proceed(requestBuilder.build())
    }
}
