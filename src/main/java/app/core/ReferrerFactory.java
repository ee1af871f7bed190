package app.core;

import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new StoreSettings on every get(); sharing one instance depends on the component
 * wrapping this factory.
 */
@SuppressWarnings("all")
public final class ReferrerFactory implements Factory<StoreSettings>
{
	public final Provider<PrefsStorage> helperProvider;

	public ReferrerFactory(Provider<PrefsStorage> helperProvider) {
		this.helperProvider = helperProvider;
	}

	@Override
	public StoreSettings get() {
		return new StoreSettings(helperProvider.get());
	}
}
