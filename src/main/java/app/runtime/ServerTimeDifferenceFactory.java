package app.runtime;

import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new ServerTimeDifference on every get(); the component leaves it unscoped.
 */
@SuppressWarnings("all")
public final class ServerTimeDifferenceFactory implements Factory<ServerTimeDifference>
{
	public final Provider<PrefsStorage> metrixStorageProvider;

	public ServerTimeDifferenceFactory(Provider<PrefsStorage> metrixStorageProvider) {
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public ServerTimeDifference get() {
		// Because this is unscoped, the sender and each courier hold separate instances, and
		// anything kept only in memory is not shared between them.
		return new ServerTimeDifference(metrixStorageProvider.get());
	}
}
