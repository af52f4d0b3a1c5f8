package app.internal

import okhttp3.OkHttpClient

/**
 * Returns the builder unchanged; no logging interceptor is added.
 */
internal fun OkHttpClient.Builder.addLoggingInterceptor(): OkHttpClient.Builder {
    // Returns the same builder so call chains keep working unchanged.
    return this
}
