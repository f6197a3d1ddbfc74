/*
 * Contract for the app's billing. Three streams publish entitlement, catalog and purchase
 * outcomes, and suspending calls connect to the store, refresh it and act on it.
 */
package app.billing.api

import android.app.Activity
import app.catalog.ProductDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's billing: entitlements, the product catalog and purchases.
 */
interface BillingClient {
    fun entitlementUpdates(): Flow<EntitlementState>

    /**
     * Holds the latest catalog, so a new collector gets it at once.
     */
    fun products(): StateFlow<List<ProductDetails>>

    fun purchaseEvents(): Flow<PurchaseEvent>

    /**
     * Connects to the store.
     */
    suspend fun start()

    /**
     * Queries the product details and stores the catalog.
     */
    suspend fun refresh()

    /**
     * Queries the purchases, commits them and publishes the entitlement state it returns.
     */
    suspend fun fetchEntitlement(): EntitlementState

    /**
     * Only starts the store's flow; the outcome arrives on purchaseEvents.
     */
    suspend fun launchPurchase(activity: Activity, request: PurchaseRequest): PurchaseResult

    suspend fun restore(source: String): RestoreResult
}
