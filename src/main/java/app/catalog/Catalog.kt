/*
 * Read-side model of the product catalog. A product may have a one-time price or base plans; each
 * base plan has offers, and each offer has pricing phases. Prices come as formatted text plus an
 * amount in micros and a currency code.
 */
package app.catalog

/**
 * The product catalog as read back from the database (see assembleProducts).
 */
data class ProductDetails(
    val productId: String,
    val productType: ProductType,
    val title: String,
    val description: String,
    val name: String?,
    val oneTimePriceFormatted: String?,
    val oneTimePriceAmountMicros: Long?,
    val oneTimePriceCurrencyCode: String?,
    val basePlans: List<BasePlanDetails>,
)

data class BasePlanDetails(
    val basePlanId: String,
    val billingPeriod: String?,
    val priceFormatted: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val offers: List<OfferDetails>,
    val pricingPhases: List<PricingPhaseDetails>,
)

data class OfferDetails(
    val offerId: String?,
    val hasFreeTrial: Boolean,
    val hasDiscount: Boolean,
    val pricingPhases: List<PricingPhaseDetails>,
)

/**
 * Micros are the price times one million, so 1990000 with "USD" is 1.99.
 */
data class PricingPhaseDetails(
    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val billingPeriod: String,
    val billingCycleCount: Int,
    val recurrenceMode: RecurrenceMode,
)

/**
 * The store's product types, stored by name.
 */
enum class ProductType {
    INAPP,
    SUBS,
}

/**
 * The store's recurrence modes, stored by name; a name not listed reads back as Unknown.
 */
enum class RecurrenceMode {
    InfiniteRecurring,
    FiniteRecurring,
    NonRecurring,
    Unknown,
}
