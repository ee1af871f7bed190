package app.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The HTTP client pieces shared by the SDK's API client.
 */
internal object ApiHolder {
    val client: OkHttpClient.Builder = OkHttpClient.Builder()
    /**
     * Reading builder or retrofit before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var builder: Retrofit.Builder
    lateinit var retrofit: Retrofit
}
