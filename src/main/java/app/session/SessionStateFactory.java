package app.session;

import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new SessionState per get() from prefs storage; the component wraps it in DoubleCheck,
 * so one state is shared.
 */
@SuppressWarnings("all")
public final class SessionStateFactory implements Factory<SessionState>
{
	public final Provider<PrefsStorage> metrixStorageProvider;

	public SessionStateFactory(Provider<PrefsStorage> metrixStorageProvider) {
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public SessionState get() {
		return new SessionState(metrixStorageProvider.get());
	}
}
