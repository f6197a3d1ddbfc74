/*
 * Refresh record whose singletonId defaults to 1; Java callers read completeSnapshot through
 * isCompleteSnapshot.
 */
package app.billing3

public data class BillingEntitlementRefreshEntity(
    val singletonId: Int = 1,
    val catalogFingerprint: String,
    val refreshedAtMillis: Long,
    @get:JvmName("isCompleteSnapshot") val completeSnapshot: Boolean = true,
)
