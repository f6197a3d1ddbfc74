/*
 * Commits a freshly fetched entitlement status through a fixed sequence of abstract storage hooks
 * that subclasses supply. One call can prepare the store, revoke entitlements and acknowledge
 * existing purchases. It then looks up product details for the purchased products and either
 * refreshes product details or persists offers. Next it saves one entity per active entitlement.
 * Last, it writes the status with a recomputed completeness flag. Subclasses also expose flows for
 * observing entitlements.
 */
package app.billing3

import kotlinx.coroutines.flow.Flow

abstract class BillingEntitlementCommitter {
    /**
     * Returns the distinct entitlement ids saved in this call, in the order product details listed
     * them; if no product detail is active, nothing is saved and the set is empty.
     */
    open suspend fun commitAuthoritativeEntitlementStatus(
        purchases: List<BillingEntitlementProductStatusEntity>,
        staleEntitlements: List<BillingEntitlementProductStatusEntity>,
        refreshing: Boolean,
        status: BillingEntitlementRefreshEntity,
        existingEntitlements: List<ExistingEntitlement> = emptyList(),
        source: String? = null,
    ): Collection<String> {
        if (refreshing) {
            prepareCommit()
        }

        val entitlementsToRevoke = if (refreshing) purchases else staleEntitlements
        if (entitlementsToRevoke.isNotEmpty()) {
            revokeEntitlements(entitlementsToRevoke)
        }

        if (existingEntitlements.isNotEmpty()) {
            acknowledgePurchases(existingEntitlements)
        }

        val productIds = purchases.map { it.productId }
        val entitlementIds = purchases.map { it.entitlementId }.toList()

        val productDetails = queryProductDetails(productIds)

        if (refreshing) {
            refreshProductDetails()
        } else if (entitlementIds.isNotEmpty()) {
            persistOffers(entitlementIds, source, status.refreshedAtMillis)
        }

        // One entity per entitlement, taking the purchase token of a matching existing purchase if any
        val newEntitlements = productDetails
            .filter { it.isActive }
            .distinctBy { it.entitlementId }
            .map { item ->
                BillingEntitlementEntity(
                    entitlementId = item.entitlementId,
                    productId = item.productId,
                    purchaseToken = existingEntitlements.firstOrNull { it.productId == item.productId }?.purchaseToken,
                    isActive = true,
                    source = source,
                    updatedAt = status.refreshedAtMillis,
                )
            }
        // distinctBy keeps only the first active item per entitlementId, so two active items for
        // entitlement e1 produce a single saved entity.
        if (newEntitlements.isNotEmpty()) {
            saveOfferEntities(newEntitlements)
        }

        // A refresh is always complete; otherwise completeness carries over only for the same catalog
        val existingStatus = fetchExistingEntitlements()
        // fetchExistingEntitlements runs before storeAuthoritativeStatus, so it still returns the
        // previously stored status. For example, a stored fingerprint A that is complete and a new
        // fingerprint A give true, while a new fingerprint B or no stored status gives false.
        val completeSnapshot = refreshing ||
            (existingStatus != null &&
                existingStatus.catalogFingerprint == status.catalogFingerprint &&
                existingStatus.completeSnapshot)
        // Only completeSnapshot from the incoming status is replaced; all its other fields are
        // stored as given.
        storeAuthoritativeStatus(
            status.copy(completeSnapshot = completeSnapshot)
        )

        return newEntitlements.mapTo(LinkedHashSet(), BillingEntitlementEntity::entitlementId)
    }

    protected abstract suspend fun prepareCommit()
    protected abstract suspend fun refreshProductDetails()
    protected abstract suspend fun persistOffers(entitlementIds: List<String>, source: String?, refreshedAtMillis: Long)
    abstract suspend fun queryProductDetails(productIds: List<String>): List<BillingEntitlementProductStatusEntity>
    protected abstract suspend fun fetchExistingEntitlements(): BillingEntitlementRefreshEntity?
    protected abstract suspend fun revokeEntitlements(entitlements: List<BillingEntitlementProductStatusEntity>)
    protected abstract suspend fun acknowledgePurchases(purchases: List<ExistingEntitlement>)
    protected abstract suspend fun storeAuthoritativeStatus(status: BillingEntitlementRefreshEntity)
    abstract suspend fun saveOfferEntities(entitlements: List<BillingEntitlementEntity>)
    abstract fun observeEntitlements(): Flow<List<String>>
    abstract fun observeEntitlementsForProducts(productIds: List<String>): Flow<List<BillingEntitlementProductStatusEntity>>
}
