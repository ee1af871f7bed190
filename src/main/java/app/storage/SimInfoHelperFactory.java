package app.storage;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new SimInfoHelper per get(); the telephony manager may be null. The component wraps
 * this factory in DoubleCheck.
 */
@SuppressWarnings("all")
public final class SimInfoHelperFactory implements Factory<SimInfoHelper>
{
	public final Provider<Context> contextProvider;
	public final Provider<TelephonyManager> telephonyManagerProvider;

	public SimInfoHelperFactory(Provider<Context> contextProvider, Provider<TelephonyManager> telephonyManagerProvider) {
		this.contextProvider = contextProvider;
		this.telephonyManagerProvider = telephonyManagerProvider;
	}

	@Override
	public SimInfoHelper get() {
		return new SimInfoHelper(contextProvider.get(), telephonyManagerProvider.get());
	}
}
