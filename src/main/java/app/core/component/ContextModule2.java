package app.core.component;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the Context held by the module; fails with a NullPointerException when that context is
 * null rather than returning null into the graph.
 */
@SuppressWarnings("all")
public final class ContextModule2 implements Factory<Context>
{
	public final ContextModule component;

	public ContextModule2(ContextModule component) {
		this.component = component;
	}

	@Override
	public Context get() {
		return Preconditions.checkNotNull(component.getContext(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
