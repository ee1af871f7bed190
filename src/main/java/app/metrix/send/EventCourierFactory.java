/*
 * Dagger factory for EventCourier: it holds seven providers and, on each get(), takes one instance
 * from each and passes them in constructor order. Scoped dependencies such as the sender come back
 * shared. Unscoped ones, like ServerTimeDifference, are new for each courier.
 */
package app.metrix.send;

import app.core.StoreSettings;
import app.runtime.LifecycleRelays;
import app.runtime.SdkConfigManager;
import app.runtime.ServerTimeDifference;
import app.session.SessionEndTimeStore;
import app.session.SessionState;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new EventCourier per get(); the component leaves it unscoped, so every get() gives a
 * separate courier over the shared sender and stores.
 */
@SuppressWarnings("all")
public final class EventCourierFactory implements Factory<EventCourier>
{
	/**
	 * Several field names differ from what they supply: eventPosterProvider yields the
	 * EventSender, sessionIdProvider the SessionState, attributesHolderProvider the StoreSettings
	 * and sessionStorageProvider the SessionEndTimeStore.
	 */
	public final Provider<EventSender> eventPosterProvider;
	public final Provider<SessionState> sessionIdProvider;
	public final Provider<LifecycleRelays> metrixLifecycleProvider;
	/**
	 * ServerTimeDifferenceFactory makes a new instance per get(), so each courier holds its own.
	 */
	public final Provider<ServerTimeDifference> timeProviderFactory;
	public final Provider<SdkConfigManager> metrixConfigManagerProvider;
	public final Provider<StoreSettings> attributesHolderProvider;
	public final Provider<SessionEndTimeStore> sessionStorageProvider;

	public EventCourierFactory(Provider<EventSender> eventPosterProvider,
			Provider<SessionState> sessionIdProvider,
			Provider<LifecycleRelays> metrixLifecycleProvider,
			Provider<ServerTimeDifference> timeProviderFactory,
			Provider<SdkConfigManager> metrixConfigManagerProvider,
			Provider<StoreSettings> attributesHolderProvider,
			Provider<SessionEndTimeStore> sessionStorageProvider) {
		this.eventPosterProvider = eventPosterProvider;
		this.sessionIdProvider = sessionIdProvider;
		this.metrixLifecycleProvider = metrixLifecycleProvider;
		this.timeProviderFactory = timeProviderFactory;
		this.metrixConfigManagerProvider = metrixConfigManagerProvider;
		this.attributesHolderProvider = attributesHolderProvider;
		this.sessionStorageProvider = sessionStorageProvider;
	}

	@Override
	public EventCourier get() {
		// Argument order must match EventCourier's constructor; each provider is asked once per
		// courier.
		return new EventCourier(eventPosterProvider.get(),
				sessionIdProvider.get(),
				metrixLifecycleProvider.get(),
				timeProviderFactory.get(),
				metrixConfigManagerProvider.get(),
				attributesHolderProvider.get(),
				sessionStorageProvider.get());
	}
}
