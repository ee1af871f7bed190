/*
 * Starts the SDK from an init provider. initialize builds the dependency graph in setUp, signals
 * pre-initialization, and then hands the rest of the work to a cpuThread block. That block fills
 * in the advertising id and refreshes the server config when it has aged past its interval. It
 * then wires the session and activity streams to their handlers, publishes or fetches the referrer
 * and the stored user id, and arranges deeplink and attribution handling before it signals full
 * initialization. setUp must run first, because every later step reads the component it assigns to
 * metrix.
 */
package ir.dorravo.internal

import app.core.AttributionRetryTask
import app.core.DeeplinkHandler
import app.runtime.MoshiAdapterRegistrar
import app.runtime.ConfigErrorHandler
import app.runtime.ConfigUpdateHandler
import app.runtime.TrueFilter
import app.core.component.ContextModule
import app.core.component.DaggerMetrixComponent
import sdk.core.network.SdkConfigResponseConsumer
import app.core.now
import app.session.ActivityDurationFlow
import app.session.ActivityResumeFlow
import sdk.core.session.SessionEndDetectionHandler
import sdk.core.session.SessionPauseFilter
import app.session.SessionEndScheduler
import app.session.BooleanPredicate
import sdk.core.utils.AdvertisingIdInfo
import sdk.core.utils.SdkExceptionHandler

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Log

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException

import io.reactivex.rxjava3.core.Observable

import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.utils.InitProvider
import ir.dorravo.utils.log.LogLevel
import ir.dorravo.utils.log.LogcatLogHandler
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.justDo
import ir.dorravo.utils.rx.subscribeBy

import java.io.IOException

internal class MetrixInitializer : InitProvider() {

    /**
     * Assigned only in setUp, so any read before setUp has run throws
     * UninitializedPropertyAccessException; the post-init block therefore depends on setUp having
     * returned.
     */
    lateinit var metrix: MetrixComponent

    override fun initialize(context: Context) {
        try {
            Log.i("Metrix", "Starting Metrix initialization")
            setUp(context)
            Mlog.debug("Initialization", "Metrix pre initialization complete")
            // Signalled before the post-init block is scheduled, so listeners on preInitRelay can
            // proceed while the cpuThread work is still pending.
            metrix.metrixLifecycle().preInitRelay.accept(true)
            Mlog.trace("Initialization", "Starting post initialization")
            // Anything performed by post initializer won't hold back SDK initialization process
            // In other words, this section is asynchronous
            cpuThread {
                // The advertising id may only be retrieved in a background thread.
                val deviceInfoHelper = metrix.deviceInfoHelper()
                // When the block happens to run on the main looper, the lookup is skipped and
                // advertisingIdInfo keeps whatever value it already had.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Mlog.error("Utils", "Attempted to retrieve Advertising Id in main thread")
                } else {
                    try {
                        val info = AdvertisingIdClient.getAdvertisingIdInfo(deviceInfoHelper.context)
                        // Both fields fall back to null when the client returns no info.
                        deviceInfoHelper.advertisingIdInfo = AdvertisingIdInfo(info?.id, info?.isLimitAdTrackingEnabled)
                    } catch (e: Exception) {
                        // A missing class is logged without the exception, and the IO and Play
                        // Services failures are logged with it at logcat ERROR. Anything else goes
                        // to Mlog.error. None of these cases stops the rest of the block.
                        when (e) {
                            is ClassNotFoundException -> Mlog.warn
                                .message("Error trying to retrieve advertisement id. Probably missing \"com.google.android.gms:play-services-ads\" dependency in gradle file.")
                                .useLogCatLevel(LogLevel.ERROR)
                                .log()
                            is IOException,
                            is GooglePlayServicesNotAvailableException,
                            is GooglePlayServicesRepairableException -> Mlog.warn
                                .message("Error trying to retrieve advertisement id.")
                                .withError(e)
                                .useLogCatLevel(LogLevel.ERROR)
                                .log()
                            else -> Mlog.error("Unknown error occurred while retrieving advertising id", e)
                        }
                    }
                }

                // Request a new SDK config once the update interval has passed
                val configManager = metrix.metrixConfigManager()
                // The comparison is strict: with a one-day interval, an update made exactly one
                // day ago is not refreshed, while one made two days ago is.
                if (now().minus(configManager.configLastUpdateTime).compareTo(configManager.config.configUpdateInterval) > 0) {
                    Mlog.debug("Config", "Requesting for SDK Config", "Last update time" to configManager.configLastUpdateTime)
                    val networkCourier = configManager.networkCourier
                    // The raw response goes to SdkConfigResponseConsumer before being reduced to
                    // its config, so the rest of the response is handled even though only the
                    // config reaches the success handler. Both run on the cpu thread, as the
                    // storage's writes do.
                    val sdkConfig = networkCourier.getApiClient().getSDKConfig(networkCourier.appManifest.getAppId())
                        .observeOn(cpuThread())
                        .doOnSuccess(SdkConfigResponseConsumer(networkCourier))
                        .map { it.config }
                    // ConfigUpdateHandler receives the mapped config. ConfigErrorHandler receives
                    // any failure, whether it comes from the request or is thrown by the response
                    // consumer in doOnSuccess.
                    sdkConfig.subscribeBy(ConfigUpdateHandler(configManager), ConfigErrorHandler(configManager))
                } else {
                    // No request is made, yet the config-update signal still fires, so whatever
                    // waits on it is not left hanging.
                    configManager.lifecycle.signalConfigUpdate()
                }

                // Session state and activity lifecycle subscriptions
                val sessionProvider = metrix.sessionProvider()
                // Two separate subscriptions share this debounced stream, each with its own filter
                // and handler. Only the second one turns an error into completion, by resuming
                // with an empty Observable.
                sessionProvider.sessionStateDebounce
                    .observeOn(cpuThread())
                    .filter(BooleanPredicate)
                    .doOnNext(SessionEndDetectionHandler(sessionProvider))
                    .justDo()
                sessionProvider.sessionStateDebounce
                    .observeOn(cpuThread())
                    .filter(SessionPauseFilter)
                    .doOnNext(SessionEndScheduler(sessionProvider))
                    .onErrorResumeNext { Observable.empty() }
                    .justDo()
                // flatMapCompletable subscribes to the Completable built for each emission without
                // waiting for earlier ones to finish, so overlapping resumes run side by side.
                sessionProvider.appLifecycleListener.activityResumeThrottler
                    .observeOn(cpuThread())
                    .flatMapCompletable(ActivityResumeFlow(sessionProvider))
                    .justDo()
                sessionProvider.appLifecycleListener.pauseRelay
                    .observeOn(cpuThread())
                    .flatMapCompletable(ActivityDurationFlow(sessionProvider))
                    .justDo()

                // Publish the stored referrer or retrieve it for the first time
                val referrerManager = metrix.referrerManager()
                // A referrer that was already retrieved is only announced; otherwise fetchReferrer
                // is left to obtain it.
                if (referrerManager.referrerRetrieved) {
                    referrerManager.metrixLifecycle.signalReferrerSaved()
                } else {
                    referrerManager.fetchReferrer()
                }

                // A user id kept from previous sessions is announced right away
                val userIdHolder = metrix.userIdHolder()
                // userIdRelay is fed true only when the stored id is non-empty.
                if (userIdHolder.userId.isNotEmpty()) {
                    userIdHolder.metrixLifecycle.userIdRelay.accept(true)
                }

                // Deeplink handling and, on a fresh install, the attribution request
                val attributionManager = metrix.attributionManager()
                val deeplinkData = attributionManager.appLifecycleListener.deeplinkRelay
                    .observeOn(cpuThread())
                val deeplinkConsumer = DeeplinkHandler(attributionManager)
                deeplinkData.justDo { deeplinkConsumer(it) }
                // Attribution is requested only when none has been captured and the install counts
                // as fresh. The deeplink subscription above is set up in every case.
                if (!attributionManager.attributionCaptured) {
                    if (attributionManager.applicationInfoHelper.isFreshInstall()) {
                        // This completes on the first true from userIdRelay and drops the value,
                        // so the attribution task runs once, after a user id is available.
                        val userIdSet = attributionManager.metrixLifecycle.userIdRelay
                            .filter(TrueFilter)
                            .take(1)
                            .ignoreElements()
                            .observeOn(cpuThread())
                        val attributionRequest = AttributionRetryTask(attributionManager)
                        userIdSet.justDo { attributionRequest() }
                    } else {
                        Mlog.debug("Attribution", "This is not considered as a fresh installation. No request for attribution will be made.")
                    }
                }

                Mlog.info("Initialization", "Engine is flutter")

                Mlog.info("Initialization", "Metrix initialization complete")
                // Accepted once every subscription is in place. The config request, the referrer
                // fetch and the attribution may still be in flight at this point.
                metrix.metrixLifecycle().initRelay.accept(true)
            }
        } catch (e: Exception) {
            // setUp registers a LogcatLogHandler, so a failure after that point stops at the
            // return below. Only failures that happen before the handler is added also reach
            // Log.e.
            Mlog.error("Initialization", e)
            // log error if no logcat logHandler is registered
            if (Mlog.getLogHandlers().any { it is LogcatLogHandler })
                return

            Log.e("Metrix", "Initializing Metrix failed", e)
        } catch (e: AssertionError) {
            Mlog.error("Initialization", e)
            // log error if no logcat logHandler is registered
            if (Mlog.getLogHandlers().any { it is LogcatLogHandler })
                return

            Log.e("Metrix", "Initializing Metrix failed", e)
        }
    }

    fun setUp(context: Context) {
        // Captured before it is replaced, so that SdkExceptionHandler is built around the previous
        // handler.
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler(SdkExceptionHandler(defaultExceptionHandler))
        val appContext = context.applicationContext

        // Dagger component built from a module holding the application context
        val contextModule = ContextModule(appContext)
        // Every metrix call below and in the post-init block uses this instance.
        metrix = DaggerMetrixComponent(contextModule)
        Mlog.setAggregationScheduler(cpuThread())
        val logcatLogHandler = LogcatLogHandler("Metrix", LogLevel.INFO, false, false)
        Mlog.addHandler(logcatLogHandler)
        // Mlog passes messages from TRACE upward, while the logcat handler is created with
        // LogLevel.INFO.
        Mlog.setLevelFilter(LogLevel.TRACE)

        // The app manifest is read before any other service is used
        metrix.appManifest().loadAppIdFromManifest()

        val moshi = metrix.metrixMoshi()
        // Done inside setUp, so the adapters are registered before any post-init work runs.
        moshi.enhance(MoshiAdapterRegistrar)

        // If applicationContext is not an Application, this cast throws ClassCastException, which
        // ends in the Exception catch of initialize.
        val app = context.applicationContext as Application
        app.registerActivityLifecycleCallbacks(metrix.appLifecycleNotifier())
        // Called last, so the component is registered only after logging, the manifest, Moshi and
        // the lifecycle callbacks are set up.
        MetrixInternals.registerComponent(metrix)

    }
}
