package ir.dorravo

import android.util.Log
import app.core.AttributionListenerSetter
import app.core.UserIdListenerSetter
import app.metrix.send.NewEventTask
import app.metrix.send.NewRevenueTask
import app.metrix.send.PushTokenTask
import app.metrix.send.UserAttributesTask
import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuThread
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.utils.rx.justDo

object Metrix {
    /**
     * Returns the number of the current session, or -1 if Metrix is not available.
     */
    @JvmStatic
    val sessionNum: Int
        get() = getMetrixOrFail("Unable to get session number")?.sessionIdProvider()?.sessionNumber ?: -1

    /**
     * Returns the identifier of the current session, or an empty string if Metrix is not available.
     */
    @JvmStatic
    val sessionId: String
        get() = getMetrixOrFail("Unable to get session id")?.sessionIdProvider()?.sessionId ?: ""

    /**
     * Sends a new event with the given name and its string key-value attributes.
     * @param [name] the name of the event.
     * @param [attributes] the key/value attributes of the event, optional.
     */
    @JvmOverloads
    @JvmStatic
    fun newEvent(name: String, attributes: Map<String, String>? = null) {
        // Every public call goes through getMetrixOrFail, so a failed initialization logs and does
        // nothing instead of throwing.
        getMetrixOrFail("Unable to send new event")?.run {
            val courier = this.eventCourier()
            // The event task is deferred until initialization completes, so events sent early are
            // not dropped.
            val completable = courier.lifecycle.waitForInitialization()
            val task = NewEventTask(courier, attributes, name)
            completable.justDo { task() }
        }
    }

    /**
     * Sends a new revenue event with the given slug, amount, currency and order id.
     * @param [slug] the slug of the revenue event.
     * @param [amount] amount of income.
     * @param [currency] currency of income. If you don't explicitly provide this parameter the [RevenueCurrency.IRR] will be set automatically.
     * @param [orderId] optional identifier attached to the revenue event.
     */
    @JvmOverloads
    @JvmStatic
    fun newRevenue(slug: String, amount: Double,
                   currency: RevenueCurrency = RevenueCurrency.IRR, orderId: String? = null) {
        getMetrixOrFail("Unable to send new revenue")?.run {
            val courier = this.eventCourier()
            val completable = courier.lifecycle.waitForInitialization()
            val task = NewRevenueTask(courier, slug, amount, currency, orderId)
            completable.justDo { task() }
        }
    }

    /**
     * Sends a new revenue event in [RevenueCurrency.IRR] with the given slug, amount and order id.
     */
    @JvmStatic
    fun newRevenue(slug: String, amount: Double,
                   orderId: String) {
        // Lets a caller pass an order id without naming a currency; IRR is used.
        newRevenue(slug, amount, RevenueCurrency.IRR, orderId)
    }

    /**
     * Tracks the current user with the given attributes.
     */
    @JvmStatic
    fun addUserAttributes(attributes: Map<String, String>) {
        getMetrixOrFail("Unable to add user attributes")?.run {
            // Runs on the cpu thread rather than the caller's thread.
            cpuThread(UserAttributesTask(this.eventCourier(), attributes))
        }
    }

    /**
     * Sets the default tracker.
     */
    @JvmStatic
    fun setDefaultTracker(trackerName: String) {
        getMetrixOrFail("Unable to set default tracker")?.run {
            this.attributesHolder().trackerToken = trackerName
        }
    }

    /**
     * Sets the attribution change listener.
     */
    @JvmStatic
    fun setOnAttributionChangedListener(listener: OnAttributionChangeListener) {
        getMetrixOrFail("Setting attribution change listener failed")?.run {
            cpuThread(AttributionListenerSetter(this.attributionManager(), listener))
        }
    }

    /**
     * Sets the deeplink response listener.
     */
    @JvmStatic
    fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener) {
        // The error message reuses the attribution listener wording.
        getMetrixOrFail("Setting attribution change listener failed")?.run {
            deeplinkLauncher().apply {
                this.listener = listener
                // A deeplink received in the first session is offered to the listener only once
                deeplinkLocation?.let { deeplinkLocation ->
                    if (this.sessionIdProvider.sessionNumber == 0 && shouldCallListener) {
                        this.shouldCallListener = false
                        // The deeplink is opened only when the listener returns true.
                        if (listener.launchReceivedDeeplink(deeplinkLocation))
                            openDeeplink(deeplinkLocation)
                    }
                }
            }
        }
    }

    /**
     * Sets the user id listener.
     */
    @JvmStatic
    fun setUserIdListener(listener: UserIdListener) {
        getMetrixOrFail("Setting userId listener failed")?.run {
            cpuThread(UserIdListenerSetter(this.userIdHolder(), listener))
        }
    }

    /**
     * Sets the app secret value against a specific secret id and marks the SDK as signed.
     * Throws [MetrixException] if the secret id is not positive or any secret part is negative.
     */
    @JvmStatic
    fun setAppSecret(secretId: Int, info1: Long, info2: Long, info3: Long, info4: Long) {
        getMetrixOrFail("Setting app secret failed")?.run {
            this.authenticationHelper().apply {
                // secretId must be at least 1 and each info part at least 0; otherwise nothing is
                // stored and MetrixException propagates to the caller.
                if (secretId <= 0 || info1 < 0 || info2 < 0 || info3 < 0 || info4 < 0)
                    throw MetrixException("Invalid SDK signature was provided")

                // isSigned is set before sdkSignature, so a reader on another thread may briefly
                // see signed without the new signature.
                isSigned = true
                sdkSignature = SDKSignature(secretId, info1, info2, info3, info4)
            }
        }
    }

    /**
     * Sets the store name.
     */
    @JvmStatic
    fun setStore(storeName: String) {
        getMetrixOrFail("Unable to set store")?.run {
            this.attributesHolder().storeName = storeName
        }
    }

    /**
     * Sets the push token.
     */
    @JvmStatic
    fun setPushToken(token: String) {
        getMetrixOrFail("Unable to set push token")?.run {
            cpuThread(PushTokenTask(this.eventCourier(), token))
        }
    }

    /**
     * Returns the [MetrixComponent], or null if it could not be obtained; in that case
     * [actionErrorMsg] is logged when it is not empty.
     */
    @JvmStatic
    internal fun getMetrixOrFail(actionErrorMsg: String?): MetrixComponent? =
        MetrixInternals.metrixOrFail.also { metrixComponent ->
            if (metrixComponent == null && !actionErrorMsg.isNullOrEmpty()) {
                // The log includes a MetrixException only for its stack trace; it is never thrown.
                Log.e("Metrix", actionErrorMsg, MetrixException("Unable to obtain the " +
                        "Metrix component. This probably means Metrix initialization has failed."))
            }
        }
}
