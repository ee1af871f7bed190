/*
 * Builds the Retrofit ApiClient lazily on the first call to getApiClient and returns that same
 * instance afterward. The initializer writes the Retrofit builder into ApiHolder, adds
 * ApiInterceptor to the holder's HTTP client builder, and only then sets the built client and
 * builds Retrofit.
 */
package app.api

import app.core.ManifestAppIdReader
import app.core.RequestSigner
import app.core.UserIdManager
import app.runtime.ServerTimeDifference
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.ioThread
import javax.inject.Inject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class ApiClientProvider
@Inject constructor(val appManifest: ManifestAppIdReader,
                   val timeProvider: ServerTimeDifference,
                   val userInfoHolder: UserIdManager,
                   val authentication: RequestSigner) {
    @JvmField
    val apiClient = lazy(ApiClientInitializer)

    fun getApiClient(): ApiClient {
        return apiClient.value
    }

    private object ApiClientInitializer : () -> ApiClient {
        override fun invoke(): ApiClient {
            // A slash is appended to the base URL, which a system property can override, because
            // Retrofit requires a base URL that ends in a slash.
            ApiHolder.builder = Retrofit.Builder()
                .baseUrl(System.getProperty("metrix.server.url", "https://analytics.dorravo.ir") + "/")
                .addConverterFactory(MoshiConverterFactory.create(MetrixInternals.metrixComponent.metrixMoshi().moshi))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(ioThread()))
            ApiHolder.client.addInterceptor(ApiInterceptor)
            ApiHolder.builder.client(ApiHolder.client.build())
            ApiHolder.retrofit = ApiHolder.builder.build()
            return ApiHolder.retrofit.create(ApiClient::class.java)
        }
    }
}
