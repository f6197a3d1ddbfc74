/*
 * Pairs a purchase outcome with an optional code for display.
 */
package app.billing

data class CarbonBillingActionResult(
   val status: PurchaseOutcome,
   val publicCode: String? = null,
)
