package app.billing2

import com.android.billingclient.api.BillingResult

/**
 * What the store answered when asked to show its purchase flow: Accepted means the flow is
 * showing, and its outcome arrives later through the purchase updates.
 */
data class PurchaseLaunchResult(
    val outcome: PurchaseOutcome,
    val billingResult: BillingResult,
)
