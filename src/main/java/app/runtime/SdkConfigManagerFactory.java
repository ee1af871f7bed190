/*
 * Dagger factory that builds an SdkConfigManager from the lifecycle relays, the API client
 * provider and prefs storage, asking each provider once per get().
 */
package app.runtime;

import app.api.ApiClientProvider;
import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new SdkConfigManager per get(); the component wraps it in DoubleCheck.
 */
@SuppressWarnings("all")
public final class SdkConfigManagerFactory implements Factory<SdkConfigManager>
{
	/**
	 * The names differ from the supplied types: metrixLifecycleProvider yields LifecycleRelays,
	 * networkCourierProvider the ApiClientProvider, and metrixStorageProvider the PrefsStorage.
	 */
	public final Provider<LifecycleRelays> metrixLifecycleProvider;
	public final Provider<ApiClientProvider> networkCourierProvider;
	public final Provider<PrefsStorage> metrixStorageProvider;

	public SdkConfigManagerFactory(Provider<LifecycleRelays> metrixLifecycleProvider, Provider<ApiClientProvider> networkCourierProvider, Provider<PrefsStorage> metrixStorageProvider) {
		this.metrixLifecycleProvider = metrixLifecycleProvider;
		this.networkCourierProvider = networkCourierProvider;
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public SdkConfigManager get() {
		// Order follows SdkConfigManager's constructor.
		return new SdkConfigManager(metrixLifecycleProvider.get(), networkCourierProvider.get(), metrixStorageProvider.get());
	}
}
