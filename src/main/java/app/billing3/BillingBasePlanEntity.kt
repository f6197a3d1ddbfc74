/*
 * Stores one base plan row under its id; price and period fields may be null.
 */
package app.billing3

public data class BillingBasePlanEntity(
    val id: String,
    val productId: String,
    val basePlanId: String,
    val billingPeriod: String?,
    val priceFormatted: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
)
