package app.storage;

import android.content.Context;

import dagger.internal.Factory;

import ir.dorravo.internal.MetrixMoshi;

import javax.inject.Provider;

/**
 * Builds a PrefsStorage over the "metrix_storage" shared preferences on each get(); the component
 * wraps this factory in DoubleCheck.
 */
@SuppressWarnings("all")
public final class PrefsStorageFactory implements Factory<PrefsStorage>
{
	public final Provider<MetrixMoshi> metrixMoshiProvider;
	public final Provider<Context> contextProvider;

	public PrefsStorageFactory(Provider<MetrixMoshi> metrixMoshiProvider, Provider<Context> contextProvider) {
		this.metrixMoshiProvider = metrixMoshiProvider;
		this.contextProvider = contextProvider;
	}

	@Override
	public PrefsStorage get() {
		return new PrefsStorage(metrixMoshiProvider.get(), contextProvider.get().getSharedPreferences("metrix_storage", Context.MODE_PRIVATE));
	}
}
