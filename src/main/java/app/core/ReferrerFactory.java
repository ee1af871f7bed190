/*
 * Dagger factory that builds a new StoreSettings over the PrefsStorage instance on each get(); the
 * component wraps it in DoubleCheck, so one StoreSettings is shared.
 */
package app.core;

import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ReferrerFactory implements Factory<StoreSettings>
{
	public final Provider<PrefsStorage> metrixStorageProvider;

	public ReferrerFactory(Provider<PrefsStorage> metrixStorageProvider) {
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public StoreSettings get() {
		return new StoreSettings(metrixStorageProvider.get());
	}
}
