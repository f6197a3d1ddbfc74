/*
 * Write-side product model. It mirrors the catalog's read model, but each offer also carries the
 * store's offer token and the raw JSON of its pricing phases, which the read model leaves out.
 */
package app.snapshot

import app.catalog.PricingPhaseDetails
import app.catalog.ProductType

/**
 * A product as the store reported it, before it is stored (see BillingSync.syncAll).
 */
data class ProductSnapshot(
    val productId: String,
    val productType: ProductType,
    val title: String,
    val description: String,
    val name: String?,
    val oneTimePriceFormatted: String?,
    val oneTimePriceAmountMicros: Long?,
    val oneTimePriceCurrencyCode: String?,
    val basePlans: List<BasePlanSnapshot>,
)

/**
 * The phases here belong to the base plan itself; each offer lists its own.
 */
data class BasePlanSnapshot(
    val basePlanId: String,
    val billingPeriod: String?,
    val priceFormatted: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val pricingPhases: List<PricingPhaseDetails>,
    val offers: List<OfferSnapshot>,
)

/**
 * pricingPhasesJson is the store's JSON text of the offer's pricing phases.
 */
data class OfferSnapshot(
    val offerId: String?,
    val offerToken: String,
    val hasFreeTrial: Boolean,
    val hasDiscount: Boolean,
    val pricingPhases: List<PricingPhaseDetails>,
    val pricingPhasesJson: String,
)
