/*
 * Dagger factory that builds a new RequestSigner over the PrefsStorage instance on each get(); the
 * component wraps it in DoubleCheck, so one signer is shared.
 */
package app.core;

import app.storage.PrefsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class AttributesHolderFactory implements Factory<RequestSigner>
{
	public final Provider<PrefsStorage> metrixStorageProvider;

	public AttributesHolderFactory(Provider<PrefsStorage> metrixStorageProvider) {
		this.metrixStorageProvider = metrixStorageProvider;
	}

	@Override
	public RequestSigner get() {
		return new RequestSigner(metrixStorageProvider.get());
	}
}
