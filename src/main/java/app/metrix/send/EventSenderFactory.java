/*
 * Dagger factory for EventSender, wiring the event store, parcel stamper, config manager, API
 * client provider, user id manager, server time, context, lifecycle relays and Moshi wrapper into
 * one sender. On each get(), every provider is asked once, in the order the constructor takes
 * them.
 */
package app.metrix.send;

import android.content.Context;

import app.api.ApiClientProvider;
import app.core.UserIdManager;
import app.runtime.LifecycleRelays;
import app.runtime.SdkConfigManager;
import app.runtime.ServerTimeDifference;

import dagger.internal.Factory;

import ir.dorravo.internal.MetrixMoshi;

import javax.inject.Provider;

/**
 * Builds a new EventSender per get(); it is a single instance only because the component wraps
 * this factory in DoubleCheck. The time provider is unscoped, so the sender gets its own.
 */
@SuppressWarnings("all")
public final class EventSenderFactory implements Factory<EventSender>
{
	public final Provider<EventStore> eventStoreProvider;
	public final Provider<ParcelStamper> parcelStamperProvider;
	public final Provider<SdkConfigManager> metrixConfigManagerProvider;
	/**
	 * Field names are not type names here: networkCourierProvider yields the ApiClientProvider,
	 * userIdHolderProvider the UserIdManager, and metrixLifecycleProvider the LifecycleRelays.
	 */
	public final Provider<ApiClientProvider> networkCourierProvider;
	public final Provider<UserIdManager> userIdHolderProvider;
	/**
	 * Each get() of this provider returns a new ServerTimeDifference, so the sender does not share
	 * its instance with couriers or the API client provider.
	 */
	public final Provider<ServerTimeDifference> timeProviderFactory;
	public final Provider<Context> contextProvider;
	public final Provider<LifecycleRelays> metrixLifecycleProvider;
	public final Provider<MetrixMoshi> metrixMoshiProvider;

	public EventSenderFactory(Provider<EventStore> eventStoreProvider,
			Provider<ParcelStamper> parcelStamperProvider,
			Provider<SdkConfigManager> metrixConfigManagerProvider,
			Provider<ApiClientProvider> networkCourierProvider,
			Provider<UserIdManager> userIdHolderProvider,
			Provider<ServerTimeDifference> timeProviderFactory,
			Provider<Context> contextProvider,
			Provider<LifecycleRelays> metrixLifecycleProvider,
			Provider<MetrixMoshi> metrixMoshiProvider) {
		this.eventStoreProvider = eventStoreProvider;
		this.parcelStamperProvider = parcelStamperProvider;
		this.metrixConfigManagerProvider = metrixConfigManagerProvider;
		this.networkCourierProvider = networkCourierProvider;
		this.userIdHolderProvider = userIdHolderProvider;
		this.timeProviderFactory = timeProviderFactory;
		this.contextProvider = contextProvider;
		this.metrixLifecycleProvider = metrixLifecycleProvider;
		this.metrixMoshiProvider = metrixMoshiProvider;
	}

	@Override
	public EventSender get() {
		// The nine arguments follow EventSender's constructor order; their types are all distinct,
		// so a swapped pair does not compile.
		return new EventSender(eventStoreProvider.get(),
				parcelStamperProvider.get(),
				metrixConfigManagerProvider.get(),
				networkCourierProvider.get(),
				userIdHolderProvider.get(),
				timeProviderFactory.get(),
				contextProvider.get(),
				metrixLifecycleProvider.get(),
				metrixMoshiProvider.get());
	}
}
