/*
 * Premium state as loaded, with authority flag, product display fields, failure code and
 * generation counter.
 */
package app.billing

data class CarbonPremiumSnapshot(
   val status: LoadState,
   @get:JvmName("isPremium") val premium: Boolean,
   @get:JvmName("isAuthoritative") val authoritative: Boolean,
   val productTitle: String? = null,
   val formattedPrice: String? = null,
   val failureCode: String? = null,
   val generation: Long = 0,
)
