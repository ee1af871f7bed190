package app.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new ApplicationInfoHelper per get(); the component wraps this factory in DoubleCheck.
 */
@SuppressWarnings("all")
public final class ApplicationInfoHelperFactory implements Factory<ApplicationInfoHelper>
{
	public final Provider<Context> contextProvider;

	public ApplicationInfoHelperFactory(Provider<Context> contextProvider) {
		this.contextProvider = contextProvider;
	}

	@Override
	public ApplicationInfoHelper get() {
		return new ApplicationInfoHelper(contextProvider.get());
	}
}
