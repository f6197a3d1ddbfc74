/*
 * What launchPurchase is asked to buy; the one kind names a single product.
 */
package app.billing.api

sealed class PurchaseRequest {
    /**
     * Buys productId; source names where the purchase was asked for.
     */
    data class ProductRequest(
        val productId: String,
        val source: String,
    ) : PurchaseRequest()
}
