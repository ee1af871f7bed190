package ir.dorravo.dagger

import android.content.Context
import app.api.ApiClientProvider
import app.core.AttributionManager
import app.core.DeeplinkLauncher
import app.core.ManifestAppIdReader
import app.core.ReferrerFetcher
import app.core.RequestSigner
import app.core.StoreSettings
import app.core.UserIdManager
import app.crash.CrashReporter
import app.metrix.send.EventCourier
import app.metrix.send.EventStore
import app.metrix.send.ParcelStamper
import app.runtime.LifecycleRelays
import app.runtime.SdkConfigManager
import app.runtime.ServerTimeDifference
import app.session.ActivityLifecycleObserver
import app.session.SessionProvider
import app.session.SessionState
import app.storage.ApplicationInfoHelper
import app.storage.DeviceInfoHelper
import app.storage.GeoUtils
import app.storage.NetworkInfoHelper
import app.storage.SimInfoHelper
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.session.SessionEndDetectorTask

/**
 * The SDK's object graph, built by DaggerMetrixComponent.
 */
internal interface MetrixComponent {
    fun context(): Context
    fun metrixLifecycle(): LifecycleRelays
    fun metrixMoshi(): MetrixMoshi
    /**
     * Accessor names differ from the types they return; for example, referrerManager returns
     * ReferrerFetcher. Callers and DaggerMetrixComponent go by these names, so renaming one breaks
     * them.
     */
    fun referrerManager(): ReferrerFetcher
    fun userIdHolder(): UserIdManager
    fun metrixConfigManager(): SdkConfigManager
    fun attributionManager(): AttributionManager
    fun applicationInfoHelper(): ApplicationInfoHelper
    fun appManifest(): ManifestAppIdReader
    fun networkInfoHelper(): NetworkInfoHelper
    fun deviceInfoHelper(): DeviceInfoHelper
    fun geoUtils(): GeoUtils
    fun simInfoHelper(): SimInfoHelper
    fun parcelStamper(): ParcelStamper
    fun timeProvider(): ServerTimeDifference
    fun networkCourier(): ApiClientProvider
    fun authenticationHelper(): RequestSigner
    fun deeplinkLauncher(): DeeplinkLauncher
    fun eventCourier(): EventCourier
    fun sessionProvider(): SessionProvider
    fun eventStore(): EventStore
    fun sessionIdProvider(): SessionState
    fun appLifecycleNotifier(): ActivityLifecycleObserver
    fun attributesHolder(): StoreSettings
    fun crashReporter(): CrashReporter
    /**
     * These fill the injected fields of task objects built outside this graph. Each task type
     * needs its own overload.
     */
    fun inject(sessionEndDetectorTask: SessionEndDetectorTask)
    fun inject(eventsPosterTask: EventsPosterTask)
}
