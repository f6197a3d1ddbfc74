package app.billing3

/**
 * A store purchase as kept in the billing_purchases table. purchaseState is the state's name,
 * for example "PURCHASED"; lastSeenAt is when the store last reported it.
 */
data class ExistingEntitlement(
    val purchaseToken: String,
    val productId: String,
    val productType: String,
    val orderId: String?,
    val purchaseTime: Long,
    val purchaseState: String,
    val isAcknowledged: Boolean,
    val isAutoRenewing: Boolean,
    val originalJson: String,
    val signature: String,
    val lastSeenAt: Long,
)
