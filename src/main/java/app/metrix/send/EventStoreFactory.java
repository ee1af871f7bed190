package app.metrix.send;

import android.content.Context;

import app.runtime.SdkConfigManager;

import dagger.internal.Factory;

import ir.dorravo.internal.MetrixMoshi;

import javax.inject.Provider;

/**
 * Builds a new EventStore per get() from moshi, the config manager and the context; it is a single
 * instance only because the component wraps this factory in DoubleCheck.
 */
@SuppressWarnings("all")
public final class EventStoreFactory implements Factory<EventStore>
{
	public final Provider<MetrixMoshi> metrixMoshiProvider;
	public final Provider<SdkConfigManager> metrixConfigManagerProvider;
	public final Provider<Context> contextProvider;

	public EventStoreFactory(Provider<MetrixMoshi> metrixMoshiProvider,
			Provider<SdkConfigManager> metrixConfigManagerProvider,
			Provider<Context> contextProvider) {
		this.metrixMoshiProvider = metrixMoshiProvider;
		this.metrixConfigManagerProvider = metrixConfigManagerProvider;
		this.contextProvider = contextProvider;
	}

	@Override
	public EventStore get() {
		// The arguments are moshi, config manager and context, in EventStore's constructor order.
		// The providers are read only here, on first use.
		return new EventStore(metrixMoshiProvider.get(), metrixConfigManagerProvider.get(), contextProvider.get());
	}
}
