package app.metrix.send;

import dagger.internal.Factory;

/**
 * Builds a new ParcelStamper per get(); it is a single instance only because the component wraps
 * this factory in DoubleCheck. The stamper needs nothing, so one factory serves every component.
 */
@SuppressWarnings("all")
public final class ParcelStampers implements Factory<ParcelStamper>
{
	@Override
	public ParcelStamper get() {
		return new ParcelStamper();
	}

	/**
	 * The shared instance is created when Holder is first used, and class initialization makes
	 * that creation thread-safe.
	 */
	public static final class Holder
	{
		public static final ParcelStampers instance = new ParcelStampers();
	}
}
