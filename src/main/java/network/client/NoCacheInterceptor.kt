/*
 * Rewrites every request with Cache-Control max-age=0, so OkHttp revalidates any cached response
 * instead of serving it unchanged.
 */
package network.client

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

import java.util.concurrent.TimeUnit

object NoCacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build()).build())
    }
}
