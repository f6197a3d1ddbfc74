/*
 * One pricing phase of a base plan or offer, ordered by phaseIndex, with its price in micros and
 * its billing recurrence.
 */
package app.billing3

data class BillingPricingPhaseEntity(
   val id: String,
   val productId: String,
   val basePlanId: String,
   val offerId: String?,
   val phaseIndex: Int,
   val formattedPrice: String,
   val priceAmountMicros: Long,
   val priceCurrencyCode: String,
   val billingPeriod: String,
   val billingCycleCount: Int,
   val recurrenceMode: String
)
