/*
 * Caches a product's catalog details, with nullable one-time price fields and the time it was last
 * fetched.
 */
package app.billing3

data class BillingProductEntity(
    val productId: String,
    val productType: String,
    val title: String,
    val description: String,
    val name: String?,
    val oneTimePriceFormatted: String?,
    val oneTimePriceAmountMicros: Long?,
    val oneTimePriceCurrencyCode: String?,
    val lastFetchedAt: Long
)
