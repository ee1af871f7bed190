/*
 * Reads install referrer details through the Play Install Referrer client and sends each
 * connection outcome to a background task. An OK result passes the read details to
 * ReferrerCaptureTask, and a feature-not-supported result runs ReferrerUnavailableTask. A
 * service-unavailable result, a RemoteException while reading, and a disconnect all go through
 * scheduleRetry. The retrieved flag and the referrer data are kept in persistent storage.
 */
package app.core

import android.content.Context
import android.os.RemoteException
import app.runtime.LifecycleRelays
import app.runtime.ServerTimeDifference
import app.session.SessionState
import app.storage.PrefsStorage
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import ir.dorravo.ReferrerData
import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.log.Mlog
import javax.inject.Inject

internal class ReferrerFetcher @Inject constructor(
    private val context: Context,
    val metrixLifecycle: LifecycleRelays,
    val timeProvider: ServerTimeDifference,
    sessionIdProvider: SessionState,
    val deeplinkLauncher: DeeplinkLauncher,
    metrixStorage: PrefsStorage
) {
    var referrerRetrieved by metrixStorage.booleanPref("referrer_captured", false)
    var referrerData by metrixStorage.objectPref("referrer_data", ReferrerData(false), ReferrerData::class.java)
    var retryCount = 0

    companion object {
        val REFERRER_TIMEOUT = fromSeconds(3L)
    }

    /**
     * Built on first use and reused for every connection attempt.
     */
    private val installReferrerClient by lazy {
        InstallReferrerClient.newBuilder(context).build()
    }

    fun scheduleRetry() {
        cpuThread(ReferrerCaptureFailedTask(this))
    }

    fun fetchReferrer() {
        Mlog.debug("Referrer", "Performing referrer data request")
        installReferrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(codeResult: Int) {
                when (codeResult) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // The details are read synchronously before endConnection below, so the
                        // posted task works with an object already in hand. A RemoteException
                        // yields null and schedules a retry instead.
                        val details = try {
                            installReferrerClient.installReferrer
                        } catch (e: RemoteException) {
                            scheduleRetry(); null
                        }

                        if (details != null) {
                            cpuThread(
                                ReferrerCaptureTask(
                                    manager = this@ReferrerFetcher,
                                    details = details
                                )
                            )
                        }
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        scheduleRetry()
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        cpuThread(ReferrerUnavailableTask(this@ReferrerFetcher))
                    }
                }
                // Runs for every result code, including codes not matched above, which get no
                // other handling.
                installReferrerClient.endConnection()
            }

            // A lost connection is handled the same way as an unavailable service.
            override fun onInstallReferrerServiceDisconnected() {
                scheduleRetry()
            }
        })
    }
}
