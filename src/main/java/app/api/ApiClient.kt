/*
 * Retrofit interface for the SDK server, with each call returned as an RxJava Single. Config and
 * attribution are read per app id and the deeplink per tracker token. Parcels are posted with the
 * app id and the signature as headers.
 */
package app.api

import io.reactivex.rxjava3.core.Single
import ir.dorravo.AttributionData
import ir.dorravo.messaging.Parcel
import ir.dorravo.network.ResponseModel
import ir.dorravo.network.SDKConfigResponseModel
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The SDK server's API.
 */
interface ApiClient {

    @GET("v1/apps/{appId}/config")
    fun getSDKConfig(@Path("appId") appId: String): Single<SDKConfigResponseModel>

    @GET("v1/apps/{appId}/users/{userId}/attribution")
    fun getAttributionInfo(@Path("appId") appId: String, @Path("userId") userId: String): Single<AttributionData>

    /**
     * The tracker answers with a redirect; its Location header holds the deeplink.
     */
    @GET("v1/deeplinks/{token}")
    fun getDeeplink(@Path("token") token: String): Single<Response<ResponseBody>>

    /**
     * Retrofit leaves out a null Authorization header, so unsigned parcels are sent without one.
     */
    @POST("v1/parcels")
    fun postParcel(
        @Header("X-Application-Id") appId: String,
        @Header("Authorization") signature: String?,
        @Query("platform") platform: String,
        @Query("version") version: String,
        @Body parcel: Parcel
    ): Single<ResponseModel>
}
