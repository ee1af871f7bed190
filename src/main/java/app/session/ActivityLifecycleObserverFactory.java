package app.session;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new ActivityLifecycleObserver per get() from the session flow tracker; the component
 * wraps it in DoubleCheck, so one observer is registered.
 */
@SuppressWarnings("all")
public final class ActivityLifecycleObserverFactory implements Factory<ActivityLifecycleObserver>
{
	public final Provider<SessionFlowTracker> sessionDetectorProvider;

	public ActivityLifecycleObserverFactory(Provider<SessionFlowTracker> sessionDetectorProvider) {
		this.sessionDetectorProvider = sessionDetectorProvider;
	}

	@Override
	public ActivityLifecycleObserver get() {
		return new ActivityLifecycleObserver(sessionDetectorProvider.get());
	}
}
