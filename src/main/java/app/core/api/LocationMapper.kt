package app.core.api

import io.reactivex.rxjava3.functions.Function
import ir.dorravo.utils.rx.Optional
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Takes the deeplink from the Location header of the tracker's redirect; empty when there is none.
 */
object LocationMapper : Function<Response<ResponseBody>, Optional<String>> {
    /**
     * The header lookup ignores case and returns the last value when the header repeats. A missing
     * header gives an empty Optional.
     */
    override fun apply(response: Response<ResponseBody>): Optional<String> =
        Optional(response.headers()["Location"])
}
