/*
 * Purchase outcomes as delivered on purchaseEvents after a flow has started. There are two error
 * cases, which keep a store error apart from a purchase that was refused.
 */
package app.billing.api

/**
 * How a purchase flow ended, as the store reported it.
 */
sealed class PurchaseEvent {
    object PurchasedEvent : PurchaseEvent()

    object CancelledEvent : PurchaseEvent()

    object AlreadyOwnedEvent : PurchaseEvent()

    /**
     * The store answered the purchase flow with an error.
     */
    data class ErrorEvent(val error: BillingError) : PurchaseEvent()

    /**
     * The store reported a purchase that could not be accepted: its signature does not verify.
     */
    data class ErrorEventAlt(val error: BillingError) : PurchaseEvent()
}
