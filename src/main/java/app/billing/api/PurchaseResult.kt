/*
 * Returned by launchPurchase at once; a failure carries the store's error code and text.
 */
package app.billing.api

/**
 * Whether the store's purchase flow could be started. Its outcome arrives later as a
 * [PurchaseEvent].
 */
sealed class PurchaseResult {
    object PurchaseStarted : PurchaseResult()

    data class PurchaseFailure(val error: BillingError) : PurchaseResult()
}
