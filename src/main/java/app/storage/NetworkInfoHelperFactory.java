package app.storage;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new NetworkInfoHelper per get(); the telephony manager may be null. The component wraps
 * this factory in DoubleCheck.
 */
@SuppressWarnings("all")
public final class NetworkInfoHelperFactory implements Factory<NetworkInfoHelper>
{
	public final Provider<Context> contextProvider;
	public final Provider<TelephonyManager> telephonyManagerProvider;

	public NetworkInfoHelperFactory(Provider<Context> contextProvider, Provider<TelephonyManager> telephonyManagerProvider) {
		this.contextProvider = contextProvider;
		this.telephonyManagerProvider = telephonyManagerProvider;
	}

	@Override
	public NetworkInfoHelper get() {
		return new NetworkInfoHelper(contextProvider.get(), telephonyManagerProvider.get());
	}
}
