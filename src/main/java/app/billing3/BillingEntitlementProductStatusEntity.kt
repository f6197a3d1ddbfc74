/*
 * Holds one entitlement's active state for a product, with an update time in milliseconds.
 */
package app.billing3

public data class BillingEntitlementProductStatusEntity(
    val productId: String,
    val entitlementId: String,
    val isActive: Boolean,
    val updatedAtMillis: Long,
)
