package app.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new GeoUtils per get(); the component wraps this factory in DoubleCheck.
 */
@SuppressWarnings("all")
public final class GeoUtilsFactory implements Factory<GeoUtils>
{
	public final Provider<Context> contextProvider;

	public GeoUtilsFactory(Provider<Context> contextProvider) {
		this.contextProvider = contextProvider;
	}

	@Override
	public GeoUtils get() {
		return new GeoUtils(contextProvider.get());
	}
}
