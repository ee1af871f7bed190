package app.core.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ir.dorravo.internal.MetrixMoshi;

/**
 * Supplies MetrixMoshi; the module is checked only for null and not otherwise used, and a new
 * MetrixMoshi is built per get(), so the component wraps this in DoubleCheck.
 */
@SuppressWarnings("all")
public final class MetrixMoshiModule implements Factory<MetrixMoshi>
{
	public final ContextModule module;

	public MetrixMoshiModule(ContextModule module) {
		this.module = module;
	}

	@Override
	public MetrixMoshi get() {
		if (module != null) {
			return Preconditions.checkNotNull(
					new MetrixMoshi(),
					"Cannot return null from a non-@Nullable @Provides method");
		}
		// Throwing null raises a NullPointerException when the module is missing.
		throw null;
	}
}
