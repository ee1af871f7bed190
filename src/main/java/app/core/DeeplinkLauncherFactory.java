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
	public final Provider<SessionState> sessionHolderProvider;
	public final Provider<ApiClientProvider> networkCourierProvider;
	public final Provider<Context> contextProvider;
	public final Provider<PrefsStorage> deviceInfoProvider;

	public DeeplinkLauncherFactory(
			Provider<SessionState> sessionHolderProvider,
			Provider<ApiClientProvider> networkCourierProvider,
			Provider<Context> contextProvider,
			Provider<PrefsStorage> deviceInfoProvider) {
		this.sessionHolderProvider = sessionHolderProvider;
		this.networkCourierProvider = networkCourierProvider;
		this.contextProvider = contextProvider;
		this.deviceInfoProvider = deviceInfoProvider;
	}

	@Override
	public DeeplinkLauncher get() {
		// Arguments are passed in constructor order; changing the order here must follow any
		// change to the DeeplinkLauncher constructor.
		return new DeeplinkLauncher(sessionHolderProvider.get(),
				networkCourierProvider.get(),
				contextProvider.get(),
				deviceInfoProvider.get());
	}
}
