/*
 * Records one entitlement's active state for a product, with an optional purchase token and
 * source.
 */
package app.billing3

public data class BillingEntitlementEntity(
    val entitlementId: String,
    val productId: String,
    val purchaseToken: String?,
    val isActive: Boolean,
    val source: String?,
    val updatedAt: Long,
)
