/*
 * Resolves a deferred deeplink from an install referrer, but only in session number 0, and
 * launches it inside this app. handleReferrer decodes the referrer, checks its shape, pulls out
 * the token and asks the API for the stored location. The response is reduced to a Uri with
 * intentRegex. A registered listener decides whether openDeeplink starts it; without a listener it
 * stays in deeplinkLocation.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.api.ApiClientProvider
import app.core.api.LocationMapper
import app.session.SessionState
import app.storage.PrefsStorage
import io.reactivex.rxjava3.core.Single
import ir.dorravo.OnDeeplinkResponseListener
import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.Optional
import ir.dorravo.utils.rx.subscribeBy
import javax.inject.Inject

class DeeplinkLauncher @Inject constructor(
    val sessionIdProvider: SessionState,
    private val networkCourier: ApiClientProvider,
    private val context: Context,
    metrixStorage: PrefsStorage
) {
    /**
     * Persisted flag. It is set when a location arrives and cleared as soon as a listener receives
     * it, so it stays true only if no listener was set at that moment.
     */
    var shouldCallListener by metrixStorage.booleanPref("deeplink_listener_called", false)
    var deeplinkLocation: Uri? = null
    var listener: OnDeeplinkResponseListener? = null

    companion object {
        val intentRegex = "intent://(.*)#.*scheme=([^;]*);".toRegex()
    }

    fun handleReferrer(referrer: String) {
        if (sessionIdProvider.sessionNumber != 0) return
        // install_referrer intent extra is Url encoded
        var referrer = Uri.decode(referrer)
        if (!isDeeplink(referrer)) referrer = null

        try {
            if (referrer != null) {
                // Takes the text after the first "=" of the metrix_token pair, so
                // "metrix_token=abc&is_deeplink=true" yields "abc". If the pair is missing, no
                // request is made.
                val trackerToken = referrer.split("&")
                    .find { it.startsWith("metrix_token=") }
                    ?.substringAfter("=")
                trackerToken?.let {
                    networkCourier.getApiClient().getDeeplink(it).map(LocationMapper).observeOn(
                        cpuThread()
                    ).flatMap {
                        // A null value leaves nothing for the regex to match, so the result is an
                        // empty Optional rather than an error.
                        val deeplink = it.value ?: ""
                        val intentParser = intentRegex.find(deeplink)
                        val parsedIntent = if (intentParser != null) {
                            val (path, scheme) = intentParser.destructured
                            Uri.parse("$scheme://$path")
                        } else null
                        Single.just(Optional(parsedIntent))
                    }.subscribeBy(
                        onError = {
                            Mlog.error(
                                "Deeplink",
                                "Error trying to parse and launch deferred deeplink",
                                throwable = it
                            )
                        },
                        onSuccess = {
                            val deeplink = it.value
                            if (deeplink != null) {
                                // The location is stored and flagged first. If a listener is set,
                                // the flag is cleared at once and the listener's return value
                                // decides whether openDeeplink runs. If not, an error is logged
                                // and the flag stays set.
                                deeplinkLocation = deeplink
                                shouldCallListener = true
                                listener?.let { responseListener ->
                                    shouldCallListener = false
                                    if (responseListener.launchReceivedDeeplink(deeplink)) {
                                        openDeeplink(deeplink)
                                    }
                                } ?: Mlog.error(
                                    "Deeplink",
                                    "Error trying to parse deferred deeplink location"
                                )
                            } else {
                                Mlog.error(
                                    "Deeplink",
                                    "Error trying to parse deferred deeplink location"
                                )
                            }
                        }
                    )
                }
            }
        } catch (e: Exception) {
            Mlog.error.withError(e).withTag("Deeplink").log()
        }
    }

    fun openDeeplink(deeplink: Uri) {
        // Restricts resolution to this app's own package. NEW_TASK is needed because the context
        // need not be an Activity.
        val intent = Intent(Intent.ACTION_VIEW, deeplink).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            setPackage(context.packageName)
        }
        if (context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
            Mlog.info("Deeplink", "Opening deferred deeplink", "deeplink" to deeplink)
            context.startActivity(intent)
        } else {
            Mlog.warn("Deeplink", "Unable to open deeplink", "deeplink" to deeplink)
        }
    }

    /**
     * All three checks must pass. "metrix_token=abc&is_deeplink=true" splits into two parts and
     * qualifies.
     */
    private fun isDeeplink(referrer: String) =
        // A deeplink referrer has the form:
        // metrix_token=<TOKEN>&is_deeplink=true
        // so we must filter out those tracking requests that include a referrer but aren't deeplinks.
        referrer.contains("metrix_token") && referrer.contains("is_deeplink=true")
                && referrer.split("&").size >= 2
}
