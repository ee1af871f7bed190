package app.core;

import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new RequestSigner per get() from prefs storage; it is a single instance only because
 * the component wraps this factory in DoubleCheck.
 */
@SuppressWarnings("all")
public final class AttributesHolderFactory implements Factory<RequestSigner>
{
	public final Provider<PrefsStorage> deviceInfoProvider;

	public AttributesHolderFactory(Provider<PrefsStorage> deviceInfoProvider) {
		this.deviceInfoProvider = deviceInfoProvider;
	}

	@Override
	public RequestSigner get() {
		return new RequestSigner(deviceInfoProvider.get());
	}
}
