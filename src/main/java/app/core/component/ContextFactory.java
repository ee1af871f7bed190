/*
 * Dagger factory that returns the ContextModule's context and throws a NullPointerException with a
 * message if it is null; the component caches the first result.
 */
package app.core.component;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("all")
public final class ContextFactory implements Factory<Context>
{
	public final ContextModule module;

	public ContextFactory(ContextModule module) {
		this.module = module;
	}

	@Override
	public Context get() {
		return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
