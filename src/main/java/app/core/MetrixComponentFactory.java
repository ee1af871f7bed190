/*
 * Dagger factory that builds a new ManifestAppIdReader from the ApplicationInfoHelper provider's
 * instance on each get(); the component caches the result with DoubleCheck and returns it from
 * appManifest().
 */
package app.core;

import app.storage.ApplicationInfoHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class MetrixComponentFactory implements Factory<ManifestAppIdReader>
{
	public final Provider<ApplicationInfoHelper> applicationInfoHelperProvider;

	public MetrixComponentFactory(Provider<ApplicationInfoHelper> applicationInfoHelperProvider) {
		this.applicationInfoHelperProvider = applicationInfoHelperProvider;
	}

	@Override
	public ManifestAppIdReader get() {
		return new ManifestAppIdReader(applicationInfoHelperProvider.get());
	}
}
