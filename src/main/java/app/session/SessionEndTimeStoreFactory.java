package app.session;

import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new SessionEndTimeStore per get() from prefs storage; the component wraps it in
 * DoubleCheck, so one store is shared.
 */
@SuppressWarnings("all")
public final class SessionEndTimeStoreFactory implements Factory<SessionEndTimeStore>
{
	public final Provider<PrefsStorage> metrixStorageProvider;

	public SessionEndTimeStoreFactory(Provider<PrefsStorage> metrixStorageProvider) {
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public SessionEndTimeStore get() {
		return new SessionEndTimeStore(metrixStorageProvider.get());
	}
}
