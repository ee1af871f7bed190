/*
 * Dagger factory for AttributionManager that holds six providers and, on each get(), asks each for
 * its instance and passes them to a new AttributionManager. It caches nothing itself; the
 * component wraps it in DoubleCheck, so the manager is built only once per component.
 */
package app.core;

import app.api.ApiClientProvider;
import app.metrix.send.EventCourier;
import app.runtime.LifecycleRelays;
import app.session.SessionFlowTracker;
import app.storage.ApplicationInfoHelper;
import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class AttributionManagerFactory implements Factory<AttributionManager>
{
	public final Provider<LifecycleRelays> metrixLifecycleProvider;
	public final Provider<ApiClientProvider> networkCourierProvider;
	public final Provider<EventCourier> eventCourierProvider;
	public final Provider<ApplicationInfoHelper> applicationInfoHelperProvider;
	public final Provider<SessionFlowTracker> sessionDetectorProvider;
	public final Provider<PrefsStorage> metrixStorageProvider;

	public AttributionManagerFactory(
			Provider<LifecycleRelays> metrixLifecycleProvider,
			Provider<ApiClientProvider> networkCourierProvider,
			Provider<EventCourier> eventCourierProvider,
			Provider<ApplicationInfoHelper> applicationInfoHelperProvider,
			Provider<SessionFlowTracker> sessionDetectorProvider,
			Provider<PrefsStorage> metrixStorageProvider) {
		this.metrixLifecycleProvider = metrixLifecycleProvider;
		this.networkCourierProvider = networkCourierProvider;
		this.eventCourierProvider = eventCourierProvider;
		this.applicationInfoHelperProvider = applicationInfoHelperProvider;
		this.sessionDetectorProvider = sessionDetectorProvider;
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public AttributionManager get() {
		// Arguments must follow the AttributionManager constructor's order. The component hands
		// this factory an event courier provider that is not cached, so this call is where the
		// manager receives its courier.
		return new AttributionManager(metrixLifecycleProvider.get(),
				networkCourierProvider.get(),
				eventCourierProvider.get(),
				applicationInfoHelperProvider.get(),
				sessionDetectorProvider.get(),
				metrixStorageProvider.get());
	}
}
