/*
 * OkHttp interceptor that sets the Accept header to application/json on every request, replacing
 * any value already there.
 */
package app.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks every request as JSON.
 */
internal object ApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
