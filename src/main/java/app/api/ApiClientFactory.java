/*
 * Dagger factory for ApiClientProvider: it keeps four providers and, on each get(), asks each of
 * them once for an instance and passes the four to the constructor.
 */
package app.api;

import app.core.ManifestAppIdReader;
import app.core.RequestSigner;
import app.core.UserIdManager;
import app.runtime.ServerTimeDifference;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds an ApiClientProvider per get(); the component wraps it in DoubleCheck.
 */
@SuppressWarnings("all")
public final class ApiClientFactory implements Factory<ApiClientProvider>
{
	/**
	 * The field names differ from the types they supply; the generic type shows which dependency
	 * each one yields.
	 */
	public final Provider<ManifestAppIdReader> appManifestProvider;
	public final Provider<ServerTimeDifference> timeProvider;
	public final Provider<UserIdManager> userIdHolderProvider;
	public final Provider<RequestSigner> authenticationHelperProvider;

	public ApiClientFactory(
			Provider<ManifestAppIdReader> appManifestProvider,
			Provider<ServerTimeDifference> timeProvider,
			Provider<UserIdManager> userIdHolderProvider,
			Provider<RequestSigner> authenticationHelperProvider) {
		this.appManifestProvider = appManifestProvider;
		this.timeProvider = timeProvider;
		this.userIdHolderProvider = userIdHolderProvider;
		this.authenticationHelperProvider = authenticationHelperProvider;
	}

	@Override
	public ApiClientProvider get() {
		// The argument order must match ApiClientProvider's constructor.
		return new ApiClientProvider(appManifestProvider.get(),
				timeProvider.get(),
				userIdHolderProvider.get(),
				authenticationHelperProvider.get());
	}
}
