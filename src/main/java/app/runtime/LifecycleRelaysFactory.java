package app.runtime;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new LifecycleRelays per get(); the component wraps it in DoubleCheck.
 */
@SuppressWarnings("all")
public final class LifecycleRelaysFactory implements Factory<LifecycleRelays>
{
	public final Provider<Context> contextProvider;

	public LifecycleRelaysFactory(Provider<Context> contextProvider) {
		this.contextProvider = contextProvider;
	}

	@Override
	public LifecycleRelays get() {
		// The context is resolved here, on each get(); with DoubleCheck this happens only once.
		return new LifecycleRelays(contextProvider.get());
	}
}
