/*
 * Builds the SDK's object graph from one ContextModule. The constructor fills one Provider field
 * per type, and the interface methods either return objects from those providers or build fresh
 * ones. Most providers are wrapped in Dagger's DoubleCheck, so the first get() builds the object
 * and every later get() returns that same instance. Each factory is given the providers of the
 * objects it depends on. Context and prefs storage are passed to many factories, so the objects
 * built here share one context and one storage.
 */
package app.core.component;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.core.AttributesHolderFactory;
import app.core.AttributionManager;
import app.core.AttributionManagerFactory;
import app.core.DeeplinkLauncher;
import app.core.DeeplinkLauncherFactory;
import app.core.ManifestAppIdReader;
import app.core.MetrixComponentFactory;
import app.core.ReferrerFactory;
import app.core.ReferrerFetcher;
import app.core.RequestSigner;
import app.core.StoreSettings;
import app.core.UserIdHolderFactory;
import app.core.UserIdManager;
import app.api.ApiClientFactory;
import app.api.ApiClientProvider;
import app.crash.CrashReporter;
import app.crash.CrashReporterFactory;
import app.metrix.send.EventCourier;
import app.metrix.send.EventCourierFactory;
import app.metrix.send.EventSender;
import app.metrix.send.EventSenderFactory;
import app.metrix.send.EventStore;
import app.metrix.send.EventStoreFactory;
import app.metrix.send.ParcelStamper;
import app.metrix.send.ParcelStampers;
import app.runtime.LifecycleRelays;
import app.runtime.LifecycleRelaysFactory;
import app.runtime.SdkConfigManager;
import app.runtime.SdkConfigManagerFactory;
import app.runtime.ServerTimeDifference;
import app.runtime.ServerTimeDifferenceFactory;
import app.session.ActivityLifecycleObserver;
import app.session.ActivityLifecycleObserverFactory;
import app.session.SessionEndTimeStore;
import app.session.SessionEndTimeStoreFactory;
import app.session.SessionFlowTracker;
import app.session.SessionFlowTrackers;
import app.session.SessionProvider;
import app.session.SessionProviderFactory;
import app.session.SessionState;
import app.session.SessionStateFactory;
import app.storage.ApplicationInfoHelper;
import app.storage.ApplicationInfoHelperFactory;
import app.storage.DeviceInfoHelper;
import app.storage.DeviceInfoHelperFactory;
import app.storage.GeoUtils;
import app.storage.GeoUtilsFactory;
import app.storage.NetworkInfoHelper;
import app.storage.NetworkInfoHelperFactory;
import app.storage.PrefsStorage;
import app.storage.PrefsStorageFactory;
import app.storage.SimInfoHelper;
import app.storage.SimInfoHelperFactory;

import dagger.internal.DoubleCheck;

import ir.dorravo.dagger.MetrixComponent;
import ir.dorravo.internal.MetrixMoshi;
import ir.dorravo.messaging.EventsPosterTask;
import ir.dorravo.session.SessionEndDetectorTask;

import javax.inject.Provider;

/**
 * The provider fields are public and not final. Reassigning one changes what the accessor methods
 * return afterwards, but factories that were already given the old provider keep using it.
 */
@SuppressWarnings("all")
public final class DaggerMetrixComponent implements MetrixComponent
{
	/**
	 * Cached, so ContextModule.getContext() is read only once per component.
	 */
	public Provider<Context> contextProvider;
	public Provider<LifecycleRelays> metrixLifecycleProvider;
	public Provider<ApplicationInfoHelper> applicationInfoHelperProvider;
	public Provider<ManifestAppIdReader> appManifestProvider;
	public Provider<MetrixMoshi> metrixMoshiProvider;
	public Provider<PrefsStorage> metrixStorageProvider;
	public Provider<SessionState> sessionIdProvider;
	/**
	 * Unlike its neighbours this provider is not wrapped in DoubleCheck, so nothing here caches
	 * its result; each get() goes straight to ServerTimeDifferenceFactory.
	 */
	public Provider<ServerTimeDifference> timeProviderFactory;
	public Provider<UserIdManager> userIdHolderProvider;
	public Provider<RequestSigner> authenticationHelperProvider;
	public Provider<ApiClientProvider> networkCourierProvider;
	public Provider<DeeplinkLauncher> deeplinkLauncherProvider;
	public Provider<SdkConfigManager> metrixConfigManagerProvider;
	public Provider<EventStore> eventStoreProvider;
	public Provider<ParcelStamper> parcelStamperProvider;
	public Provider<EventSender> eventPosterProvider;
	public Provider<StoreSettings> attributesHolderProvider;
	public Provider<SessionEndTimeStore> sessionStorageProvider;
	/**
	 * Also left unwrapped, so no EventCourier instance is cached for the component.
	 */
	public Provider<EventCourier> eventCourierProvider;
	public Provider<SessionFlowTracker> sessionDetectorProvider;
	public Provider<AttributionManager> attributionManagerProvider;
	/**
	 * Not cached: each get() reaches TelephonyManagerFactory again, and the network, device and
	 * SIM helpers all receive this same provider.
	 */
	public Provider<TelephonyManager> telephonyManagerProvider;
	public Provider<NetworkInfoHelper> networkInfoProvider;
	public Provider<DeviceInfoHelper> deviceInfoHelperProvider;
	public Provider<GeoUtils> geoUtilsProvider;
	public Provider<SimInfoHelper> simInfoProvider;
	public Provider<SessionProvider> sessionProviderProvider;
	public Provider<ActivityLifecycleObserver> appLifecycleNotifierProvider;
	public Provider<CrashReporter> crashReporterProvider;

	/**
	 * DoubleCheck.provider only wraps a factory and does not call it, so wrapping builds nothing.
	 * An object is built when its provider's get() is first called, either by an accessor or by a
	 * dependent factory.
	 */
	public DaggerMetrixComponent(ContextModule contextModule) {
		initialize(contextModule);
	}

	/**
	 * Order matters because each factory receives the current value of the provider fields it
	 * needs. A field must be assigned before any line that passes it. For example, moving the
	 * storage line below the session-state line would give SessionStateFactory a null provider.
	 * Calling this method again replaces every provider with a fresh, empty cache, so objects
	 * returned earlier are not shared with objects built afterwards.
	 */
	@SuppressWarnings("unchecked")
	public final void initialize(final ContextModule contextModule) {
		// Assigned first because most factories below take it.
		this.contextProvider = DoubleCheck.provider(new ContextFactory(contextModule));
		this.metrixLifecycleProvider = DoubleCheck.provider(new LifecycleRelaysFactory(contextProvider));
		this.applicationInfoHelperProvider = DoubleCheck.provider(new ApplicationInfoHelperFactory(contextProvider));
		this.appManifestProvider = DoubleCheck.provider(new MetrixComponentFactory(applicationInfoHelperProvider));
		// MetrixMoshiModule builds a new object on every get(). This wrapper is therefore what
		// gives storage, the event store and the event sender one shared instance.
		this.metrixMoshiProvider = DoubleCheck.provider(new MetrixMoshiModule(contextModule));
		// Storage needs the JSON object and the context from the two lines above. Most later
		// factories take this one cached provider, so they share a single PrefsStorage.
		this.metrixStorageProvider = DoubleCheck.provider(new PrefsStorageFactory(metrixMoshiProvider, contextProvider));
		this.sessionIdProvider = DoubleCheck.provider(new SessionStateFactory(metrixStorageProvider));
		this.timeProviderFactory = new ServerTimeDifferenceFactory(metrixStorageProvider);
		this.userIdHolderProvider = DoubleCheck.provider(new UserIdHolderFactory(metrixLifecycleProvider, metrixStorageProvider));
		this.authenticationHelperProvider = DoubleCheck.provider(new AttributesHolderFactory(metrixStorageProvider));
		// The API client takes the manifest reader, the uncached time factory, the user id holder
		// and the request signer. The deeplink launcher, config manager, event sender and
		// attribution manager below all take this one cached client provider.
		this.networkCourierProvider = DoubleCheck.provider(new ApiClientFactory(appManifestProvider, timeProviderFactory, userIdHolderProvider, authenticationHelperProvider));
		// The launcher needs session state, which in turn needs storage. This cached launcher is
		// also the one referrerManager() passes to every new ReferrerFetcher.
		this.deeplinkLauncherProvider = DoubleCheck.provider(new DeeplinkLauncherFactory(sessionIdProvider, networkCourierProvider, contextProvider, metrixStorageProvider));

		this.metrixConfigManagerProvider = DoubleCheck.provider(new SdkConfigManagerFactory(metrixLifecycleProvider, networkCourierProvider, metrixStorageProvider));
		// The event store takes the config manager provider, so that provider is assigned on the
		// line above.
		this.eventStoreProvider = DoubleCheck.provider(new EventStoreFactory(metrixMoshiProvider, metrixConfigManagerProvider, contextProvider));
		// The factory comes from a static holder instead of being constructed here. Wrapping it
		// still caches one ParcelStamper for this component.
		this.parcelStamperProvider = DoubleCheck.provider(ParcelStampers.Holder.instance);
		// Nine providers, passed in EventSenderFactory's parameter order. This cached sender is
		// the one that both inject methods ask for.
		this.eventPosterProvider = DoubleCheck.provider(new EventSenderFactory(eventStoreProvider, parcelStamperProvider, metrixConfigManagerProvider, networkCourierProvider, userIdHolderProvider, timeProviderFactory, contextProvider, metrixLifecycleProvider, metrixMoshiProvider));
		this.attributesHolderProvider = DoubleCheck.provider(new ReferrerFactory(metrixStorageProvider));
		// The session end-time store is shared by the event courier and the session provider
		// below.
		this.sessionStorageProvider = DoubleCheck.provider(new SessionEndTimeStoreFactory(metrixStorageProvider));
		// Left unwrapped, like its field. Apart from the time factory, every provider it receives
		// is cached, so each courier it yields sees the same sender, session state, config
		// manager, StoreSettings and end-time store.
		this.eventCourierProvider = new EventCourierFactory(eventPosterProvider, sessionIdProvider, metrixLifecycleProvider, timeProviderFactory, metrixConfigManagerProvider, attributesHolderProvider, sessionStorageProvider);
		// Like the parcel stamper, the factory comes from a static holder and is cached here. The
		// attribution manager, session provider and lifecycle observer all take this one provider.
		this.sessionDetectorProvider = DoubleCheck.provider(SessionFlowTrackers.Holder.instance);
		// The manager is cached, so AttributionManagerFactory.get() runs only once, and the
		// uncached courier provider is consulted only during that construction.
		this.attributionManagerProvider = DoubleCheck.provider(new AttributionManagerFactory(metrixLifecycleProvider, networkCourierProvider, eventCourierProvider, applicationInfoHelperProvider, sessionDetectorProvider, metrixStorageProvider));

		// Receives both the module and the context provider. It is not cached, so each get() asks
		// the factory again.
		this.telephonyManagerProvider = new TelephonyManagerFactory(contextModule, contextProvider);
		this.networkInfoProvider = DoubleCheck.provider(new NetworkInfoHelperFactory(contextProvider, telephonyManagerProvider));
		this.deviceInfoHelperProvider = DoubleCheck.provider(new DeviceInfoHelperFactory(contextProvider, telephonyManagerProvider));
		this.geoUtilsProvider = DoubleCheck.provider(new GeoUtilsFactory(contextProvider));
		this.simInfoProvider = DoubleCheck.provider(new SimInfoHelperFactory(contextProvider, telephonyManagerProvider));

		// Depends on ten providers, among them the event courier, the session tracker and the
		// session end-time store, so it must be assigned after all of them.
		this.sessionProviderProvider = DoubleCheck.provider(new SessionProviderFactory(timeProviderFactory, eventCourierProvider, metrixConfigManagerProvider, metrixLifecycleProvider, sessionDetectorProvider, sessionIdProvider, eventPosterProvider, contextProvider, sessionStorageProvider, metrixStorageProvider));
		this.appLifecycleNotifierProvider = DoubleCheck.provider(new ActivityLifecycleObserverFactory(sessionDetectorProvider));
		// The crash reporter depends only on the context and the config manager.
		this.crashReporterProvider = DoubleCheck.provider(new CrashReporterFactory(contextProvider, metrixConfigManagerProvider));
	}

	@Override
	public Context context() {
		return contextProvider.get();
	}

	@Override
	public LifecycleRelays metrixLifecycle() {
		return metrixLifecycleProvider.get();
	}

	@Override
	public MetrixMoshi metrixMoshi() {
		return metrixMoshiProvider.get();
	}

	/**
	 * Not cached: each call returns a new ReferrerFetcher. For example, two calls give two
	 * fetchers that share the cached context, lifecycle relays, session state, launcher and
	 * storage, while each gets its own ServerTimeDifference from timeProvider().
	 */
	@Override
	public ReferrerFetcher referrerManager() {
		return new ReferrerFetcher(contextProvider.get(), metrixLifecycleProvider.get(), timeProvider(), sessionIdProvider.get(), deeplinkLauncherProvider.get(), metrixStorageProvider.get());
	}

	@Override
	public UserIdManager userIdHolder() {
		return userIdHolderProvider.get();
	}

	@Override
	public SdkConfigManager metrixConfigManager() {
		return metrixConfigManagerProvider.get();
	}

	@Override
	public AttributionManager attributionManager() {
		return attributionManagerProvider.get();
	}

	@Override
	public ApplicationInfoHelper applicationInfoHelper() {
		return applicationInfoHelperProvider.get();
	}

	@Override
	public ManifestAppIdReader appManifest() {
		return appManifestProvider.get();
	}

	@Override
	public NetworkInfoHelper networkInfoHelper() {
		return networkInfoProvider.get();
	}

	@Override
	public DeviceInfoHelper deviceInfoHelper() {
		return deviceInfoHelperProvider.get();
	}

	@Override
	public GeoUtils geoUtils() {
		return geoUtilsProvider.get();
	}

	@Override
	public SimInfoHelper simInfoHelper() {
		return simInfoProvider.get();
	}

	@Override
	public ParcelStamper parcelStamper() {
		return parcelStamperProvider.get();
	}

	/**
	 * Builds a new ServerTimeDifference over the shared storage on every call, bypassing
	 * timeProviderFactory. Both referrerManager() and eventCourier() call this method.
	 */
	@Override
	public ServerTimeDifference timeProvider() {
		return new ServerTimeDifference(metrixStorageProvider.get());
	}

	@Override
	public ApiClientProvider networkCourier() {
		return networkCourierProvider.get();
	}

	@Override
	public RequestSigner authenticationHelper() {
		return authenticationHelperProvider.get();
	}

	@Override
	public DeeplinkLauncher deeplinkLauncher() {
		return deeplinkLauncherProvider.get();
	}

	/**
	 * Built fresh on every call, with arguments in EventCourier's constructor order. Two calls
	 * return two couriers, each with its own ServerTimeDifference, while the other arguments come
	 * from cached providers and are shared.
	 */
	@Override
	public EventCourier eventCourier() {
		return new EventCourier(eventPosterProvider.get(),
				sessionIdProvider.get(),
				metrixLifecycleProvider.get(),
				timeProvider(),
				metrixConfigManagerProvider.get(),
				attributesHolderProvider.get(),
				sessionStorageProvider.get());
	}

	@Override
	public SessionProvider sessionProvider() {
		return sessionProviderProvider.get();
	}

	@Override
	public EventStore eventStore() {
		return eventStoreProvider.get();
	}

	@Override
	public SessionState sessionIdProvider() {
		return sessionIdProvider.get();
	}

	@Override
	public ActivityLifecycleObserver appLifecycleNotifier() {
		return appLifecycleNotifierProvider.get();
	}

	@Override
	public StoreSettings attributesHolder() {
		return attributesHolderProvider.get();
	}

	@Override
	public CrashReporter crashReporter() {
		return crashReporterProvider.get();
	}

	/**
	 * The session provider is cached, so every injected task receives the same instance. The first
	 * call also builds that instance through SessionProviderFactory.
	 */
	@Override
	public void inject(SessionEndDetectorTask sessionEndDetectorTask) {
		sessionEndDetectorTask.sessionProvider = sessionProviderProvider.get();
		// the event sender is obtained but not stored on this task
		eventPosterProvider.get();
	}

	/**
	 * Every injected EventsPosterTask receives the same cached EventSender.
	 */
	@Override
	public void inject(EventsPosterTask eventsPosterTask) {
		eventsPosterTask.postOffice = eventPosterProvider.get();
	}
}
