/*
 * Dagger factory that looks up the telephony system service through the provided Context's
 * application context, and returns null if the result is not a TelephonyManager.
 */
package app.core.component

import android.content.Context
import android.telephony.TelephonyManager
import dagger.internal.Factory
import javax.inject.Provider

class TelephonyManagerFactory(
    private val module: ContextModule,
    private val contextProvider: Provider<Context>
) : Factory<TelephonyManager> {

    override fun get(): TelephonyManager? =
        contextProvider.get().applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

}
