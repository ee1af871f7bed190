package app.core;

import android.content.Context;

import app.api.ApiClientProvider;
import app.session.SessionState;
import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a DeeplinkLauncher from session state, API client, context and prefs storage. Each get()
 * builds a new handler unless wrapped; the component wraps it in DoubleCheck.
 */
@SuppressWarnings("all")
public final class DeeplinkLauncherFactory implements Factory<DeeplinkLauncher>
{
	public final Provider<SessionState> sessionIdProvider;
	public final Provider<ApiClientProvider> networkCourierProvider;
	public final Provider<Context> contextProvider;
	public final Provider<PrefsStorage> metrixStorageProvider;

	public DeeplinkLauncherFactory(
			Provider<SessionState> sessionIdProvider,
			Provider<ApiClientProvider> networkCourierProvider,
			Provider<Context> contextProvider,
			Provider<PrefsStorage> metrixStorageProvider) {
		this.sessionIdProvider = sessionIdProvider;
		this.networkCourierProvider = networkCourierProvider;
		this.contextProvider = contextProvider;
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public DeeplinkLauncher get() {
		// Arguments are passed in constructor order; changing the order here must follow any
		// change to the DeeplinkLauncher constructor.
		return new DeeplinkLauncher(sessionIdProvider.get(),
				networkCourierProvider.get(),
				contextProvider.get(),
				metrixStorageProvider.get());
	}
}
