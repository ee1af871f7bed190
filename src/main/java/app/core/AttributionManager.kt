/*
 * Fetches the user's attribution from the API and keeps the result, a captured flag and a
 * listener-called flag in preferences. requestAttribution subscribes to the API call on the CPU
 * thread. On an error or a NOT_ATTRIBUTED_YET status it calls scheduleRetry, which queues an
 * AttributionRetryTask that calls requestAttribution again. Once a final status arrives, the data
 * is stored and the listener, if one is set, is told on the UI thread. That happens at most once
 * until listenerCalled is reset.
 */
package app.core

import app.api.ApiClientProvider
import app.metrix.send.EventCourier
import app.runtime.LifecycleRelays
import app.session.SessionFlowTracker
import app.storage.ApplicationInfoHelper
import app.storage.PrefsStorage
import ir.dorravo.AttributionData
import ir.dorravo.AttributionStatus
import ir.dorravo.OnAttributionChangeListener
import ir.dorravo.internal.cpuThread
import ir.dorravo.internal.uiThread
import ir.dorravo.utils.Time
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.subscribeBy
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AttributionManager @Inject constructor(
    val metrixLifecycle: LifecycleRelays,
    val networkCourier: ApiClientProvider,
    val eventCourier: EventCourier,
    val applicationInfoHelper: ApplicationInfoHelper,
    val appLifecycleListener: SessionFlowTracker,
    metrixStorage: PrefsStorage,
) {

    /**
     * Persisted, so a capture survives restarts; DeeplinkHandler sets it back to false.
     */
    var attributionCaptured by metrixStorage.booleanPref("attribution_captured", false)
    /**
     * Also persisted; it becomes true once a final result has been posted to a listener.
     */
    var listenerCalled by metrixStorage.booleanPref("attribution_listener_called", false)

    /**
     * Held in memory only, so the backoff starts over in a new process.
     */
    private var retryCount = 0

    var attributionListener: OnAttributionChangeListener? = null

    /**
     * Holds the last final result, or an empty AttributionData before there is one.
     */
    var attributionData by metrixStorage.objectPref("attribution_data", AttributionData(), AttributionData::class.java)

    // To perform a backoff policy, we should keep the count of retries
    private fun scheduleRetry() {
        // The delay is 10 to the power of the retry number: 10 s, then 100 s, then 1000 s, with no
        // upper limit.
        val timeInterval = Math.pow(10.0, (++retryCount).toDouble()).toLong()
        cpuThread(Time(timeInterval, TimeUnit.SECONDS), AttributionRetryTask(this))
    }

    companion object {
        @JvmStatic
        fun requestAttribution(attributionManager: AttributionManager) {
            Mlog.debug("Attribution", "Requesting for attribution info", "Retry count" to attributionManager.retryCount)
            val apiResult = attributionManager.networkCourier.getApiClient()
                .getAttributionInfo(
                    attributionManager.networkCourier.appManifest.getAppId(),
                    attributionManager.networkCourier.userInfoHolder.userId,
                ).observeOn(cpuThread())
            apiResult.subscribeBy(
                onError =
                { e ->
                    // We should schedule a retry
                    Mlog.error(
                        "Attribution",
                        "Failed to retrieve attribution info. Scheduling a retry",
                        e,
                        "Retry count" to attributionManager.retryCount
                    )
                    attributionManager.scheduleRetry()
                },
                onSuccess =
                { result ->
                    // The response is retrieved from server, but while the status is
                    // NOT_ATTRIBUTED_YET we keep rescheduling retries.
                    Mlog.debug("Attribution", "User attribution info retrieved", "Attribution Info" to result)
                    if (result.attributionStatus == AttributionStatus.NOT_ATTRIBUTED_YET) {
                        // Interim results reach the listener every time, but they are not stored
                        // and leave listenerCalled unchanged.
                        attributionManager.attributionListener?.let {
                            uiThread {
                                it.onAttributionChanged(result)
                            }
                        }
                        attributionManager.scheduleRetry()
                    } else {
                        attributionManager.attributionCaptured = true
                        attributionManager.attributionData = result
                        // A result that arrives with no listener set stays pending, and
                        // AttributionListenerSetter delivers it later.
                        if (!attributionManager.listenerCalled) {
                            attributionManager.attributionListener?.let {
                                uiThread {
                                    it.onAttributionChanged(result)
                                }
                                attributionManager.listenerCalled = true
                            }
                        }
                    }
                }
            )
        }
    }
}
