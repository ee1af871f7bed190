package sdk.core.network

import app.api.ApiClientProvider
import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.network.SDKConfigResponseModel

/**
 * Keeps the difference between the server's clock, sent with the config, and the device's.
 */
internal class SdkConfigResponseConsumer(private val networkCourier: ApiClientProvider) : Consumer<SDKConfigResponseModel> {
    override fun accept(response: SDKConfigResponseModel) {
        // With the server's clock 2 hours ahead, the kept difference comes out near 7,200,000 ms.
        networkCourier.timeProvider.updateServerTimeDifference(response.timestamp)
    }
}
