/*
 * Stores a REVENUE event with WHENEVER priority, built from the slug, amount, currency and
 * optional order id and stamped with the current session and server time. Neither the amount nor
 * the slug is validated.
 */
package app.metrix.send

import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.messaging.SendPriority
import ir.dorravo.utils.log.Mlog
import app.storage.util.IdGenerator

class NewRevenueTask(
    private val eventManager: EventCourier,
    private val slug: String,
    private val amount: Double,
    private val currency: RevenueCurrency,
    private val orderId: String?
) : () -> Unit {
    override fun invoke() {
        sendNewRevenue()
    }

    private fun sendNewRevenue() {
        Mlog.info(
            "Event", "New revenue received", "Slug" to slug, "Revenue" to amount,
            "Currency" to currency, "OrderId" to orderId
        )
        // A new id is generated on each run, so running the task twice stores two separate events
        // rather than one.
        eventManager.postOffice.storeEvent(
            Revenue(
                type = EventType.REVENUE,
                id = IdGenerator.generateId(12),
                sessionId = eventManager.sessionIdProvider.sessionId,
                sessionNum = eventManager.sessionIdProvider.sessionNumber,
                time = eventManager.timeProvider.serverTime,
                sendPriority = SendPriority.WHENEVER,
                name = slug,
                revenue = amount,
                orderId = orderId,
                currency = currency
            )
        )
    }
}
