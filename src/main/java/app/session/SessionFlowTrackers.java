package app.session;

import dagger.internal.Factory;

/**
 * Builds a new SessionFlowTracker per get(); the component wraps it in DoubleCheck, so one tracker
 * is shared.
 */
@SuppressWarnings("all")
public final class SessionFlowTrackers implements Factory<SessionFlowTracker>
{
	@Override
	public SessionFlowTracker get() {
		return new SessionFlowTracker();
	}

	/**
	 * The factory needs no providers, so one instance serves every component.
	 */
	public static final class Holder
	{
		public static final SessionFlowTrackers instance = new SessionFlowTrackers();
	}
}
