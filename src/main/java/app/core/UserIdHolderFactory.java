/*
 * Dagger factory that builds a new UserIdManager from the lifecycle relays and PrefsStorage
 * instances on each get(). The component caches it with DoubleCheck, and the API client, event
 * sender and userIdHolder() all take that one cached provider.
 */
package app.core;

import app.runtime.LifecycleRelays;
import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class UserIdHolderFactory implements Factory<UserIdManager>
{
	public final Provider<LifecycleRelays> metrixLifecycleProvider;
	public final Provider<PrefsStorage> metrixStorageProvider;

	public UserIdHolderFactory(Provider<LifecycleRelays> metrixLifecycleProvider, Provider<PrefsStorage> metrixStorageProvider) {
		this.metrixLifecycleProvider = metrixLifecycleProvider;
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public UserIdManager get() {
		return new UserIdManager(metrixLifecycleProvider.get(), metrixStorageProvider.get());
	}
}
