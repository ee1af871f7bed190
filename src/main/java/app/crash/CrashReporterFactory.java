/*
 * Dagger factory that builds a CrashReporter from the context and the SDK config manager, asking
 * each provider once per get().
 */
package app.crash;

import android.content.Context;

import app.runtime.SdkConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new CrashReporter per get(); the component wraps it in DoubleCheck.
 */
@SuppressWarnings("all")
public final class CrashReporterFactory implements Factory<CrashReporter>
{
	public final Provider<Context> contextProvider;
	public final Provider<SdkConfigManager> metrixConfigProvider;

	public CrashReporterFactory(Provider<Context> contextProvider, Provider<SdkConfigManager> metrixConfigProvider) {
		this.contextProvider = contextProvider;
		this.metrixConfigProvider = metrixConfigProvider;
	}

	@Override
	public CrashReporter get() {
		// Argument order matches CrashReporter's constructor: context first, then config manager.
		return new CrashReporter(contextProvider.get(), metrixConfigProvider.get());
	}
}
