/*
 * Sends caught errors to Sentry through a client that is created on the first report. Each report
 * attaches a SentryEventHelper built for that throwable, sends an event that carries the custom
 * message as an extra (empty when null), then detaches the helper.
 */
package app.crash

import android.content.Context
import app.runtime.SdkConfigManager
import io.sentry.SentryClientFactory
import io.sentry.android.AndroidSentryClientFactory
import io.sentry.event.EventBuilder
import ir.dorravo.sentry.SentryEventHelper
import javax.inject.Inject

internal class CrashReporter @Inject constructor(
    private val context: Context,
    private val metrixConfig: SdkConfigManager
) {

    private val sentryClient = lazy {
        // The DSN is formed by inserting the configured sentryDSN value right after the scheme,
        // and the uncaught handler is turned off so only explicit reports are sent.
        SentryClientFactory.sentryClient(
            System.getProperty("metrix.server.url", "https://sdk-sentry.dorravo.ir").replaceFirst("://", "://${metrixConfig.config.sentryDSN}@") +
                    "/6?stacktrace.app.packages=ir.dorravo" +
                    "&uncaught.handler.enabled=false",
            AndroidSentryClientFactory(context)
        )
    }

    fun reportError(e: Throwable, customMessage: String?) {
        val helper = SentryEventHelper(context.packageName, e)
        sentryClient.value.addBuilderHelper(helper)
        sentryClient.value.sendEvent(EventBuilder().withExtra("customMessage", customMessage ?: ""))
        // The helper belongs to this error only: the next report doesn't run it again.
        sentryClient.value.removeBuilderHelper(helper)
    }
}
