package app.session;

import android.content.Context;

import app.metrix.send.EventCourier;
import app.metrix.send.EventSender;
import app.runtime.LifecycleRelays;
import app.runtime.SdkConfigManager;
import app.runtime.ServerTimeDifference;
import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new SessionProvider per get(); the component wraps it in DoubleCheck, so one provider
 * is shared. The lifecycle provider is taken as the component passes it, but SessionProvider does
 * not use it.
 */
@SuppressWarnings("all")
public final class SessionProviderFactory implements Factory<SessionProvider>
{
	public final Provider<ServerTimeDifference> timeProviderFactory;
	public final Provider<EventCourier> eventCourierProvider;
	public final Provider<SdkConfigManager> metrixConfigManagerProvider;
	public final Provider<LifecycleRelays> metrixLifecycleProvider;
	public final Provider<SessionFlowTracker> sessionDetectorProvider;
	public final Provider<SessionState> sessionIdProvider;
	public final Provider<EventSender> eventPosterProvider;
	public final Provider<Context> contextProvider;
	public final Provider<SessionEndTimeStore> sessionStorageProvider;
	public final Provider<PrefsStorage> metrixStorageProvider;

	public SessionProviderFactory(
			Provider<ServerTimeDifference> timeProviderFactory,
			Provider<EventCourier> eventCourierProvider,
			Provider<SdkConfigManager> metrixConfigManagerProvider,
			Provider<LifecycleRelays> metrixLifecycleProvider,
			Provider<SessionFlowTracker> sessionDetectorProvider,
			Provider<SessionState> sessionIdProvider,
			Provider<EventSender> eventPosterProvider,
			Provider<Context> contextProvider,
			Provider<SessionEndTimeStore> sessionStorageProvider,
			Provider<PrefsStorage> metrixStorageProvider) {
		this.timeProviderFactory = timeProviderFactory;
		this.eventCourierProvider = eventCourierProvider;
		this.metrixConfigManagerProvider = metrixConfigManagerProvider;
		this.metrixLifecycleProvider = metrixLifecycleProvider;
		this.sessionDetectorProvider = sessionDetectorProvider;
		this.sessionIdProvider = sessionIdProvider;
		this.eventPosterProvider = eventPosterProvider;
		this.contextProvider = contextProvider;
		this.sessionStorageProvider = sessionStorageProvider;
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public SessionProvider get() {
		// Arguments are passed in SessionProvider's constructor order.
		return new SessionProvider(timeProviderFactory.get(),
				eventCourierProvider.get(),
				metrixConfigManagerProvider.get(),
				sessionDetectorProvider.get(),
				sessionIdProvider.get(),
				eventPosterProvider.get(),
				contextProvider.get(),
				sessionStorageProvider.get(),
				metrixStorageProvider.get());
	}
}
