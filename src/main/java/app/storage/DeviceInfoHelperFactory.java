package app.storage;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new DeviceInfoHelper per get(); the telephony manager may be null. The component wraps
 * this factory in DoubleCheck.
 */
@SuppressWarnings("all")
public final class DeviceInfoHelperFactory implements Factory<DeviceInfoHelper>
{
	public final Provider<Context> contextProvider;
	public final Provider<TelephonyManager> telephonyManagerProvider;

	public DeviceInfoHelperFactory(Provider<Context> contextProvider, Provider<TelephonyManager> telephonyManagerProvider) {
		this.contextProvider = contextProvider;
		this.telephonyManagerProvider = telephonyManagerProvider;
	}

	@Override
	public DeviceInfoHelper get() {
		return new DeviceInfoHelper(contextProvider.get(), telephonyManagerProvider.get());
	}
}
