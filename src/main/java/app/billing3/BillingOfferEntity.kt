/*
 * Holds one base-plan offer with its token, its pricing phases as JSON and its trial and discount
 * flags.
 */
package app.billing3

data class BillingOfferEntity(
   val id: String,
   val productId: String,
   val basePlanId: String,
   val offerId: String?,
   val offerToken: String,
   val pricingPhasesJson: String,
   val hasFreeTrial: Boolean,
   val hasDiscount: Boolean
)
