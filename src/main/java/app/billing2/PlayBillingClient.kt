/*
 * Wraps the Play Billing Library client behind suspending calls. Purchase updates from the
 * library's listener are pushed into a shared flow. Connection setup and the queries become
 * awaited calls. Launching the purchase flow is mapped to a small outcome plus the raw result.
 * Every product and purchase query uses the one-time product type.
 */
package app.billing2

import android.app.Activity
import android.content.Context
import billing.query.PurchasesResult
import billing.query.awaitAcknowledgePurchase
import billing.query.awaitProductDetails
import billing.query.awaitPurchases
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The store connection over the Play Billing Library. The app sells one-time products only.
 */
class PlayBillingClient(context: Context) : BillingClient {

    /**
     * tryEmit from the library callback never suspends. With eight extra slots and DROP_OLDEST it
     * always succeeds, so a collector that falls more than eight behind loses the oldest updates.
     * There is no replay, so updates emitted while nobody collects are not kept.
     */
    private val purchaseUpdates = MutableSharedFlow<PurchasesResult>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * A null purchase list from the library is passed on as an empty list.
     */
    private val client = com.android.billingclient.api.BillingClient.newBuilder(context)
        .setListener { result, purchases -> purchaseUpdates.tryEmit(PurchasesResult(result, purchases.orEmpty())) }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    override fun getPurchaseUpdates(): SharedFlow<PurchasesResult> = purchaseUpdates

    override fun isReady(): Boolean = client.isReady

    /**
     * Suspends until setup finishes or the service disconnects, whichever comes first. The
     * deferred completes only once, so a disconnect after setup has finished leaves this call's
     * result as it was.
     */
    override suspend fun connect(): Any? {
        val deferred = CompletableDeferred<BillingResult>()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                deferred.complete(result)
            }

            // A later call connects again; a wait still open ends as disconnected.
            override fun onBillingServiceDisconnected() {
                deferred.complete(
                    BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).build()
                )
            }
        })
        return deferred.await()
    }

    /**
     * Each id must be a String, or the cast throws ClassCastException; every id is queried as a
     * one-time product.
     */
    override suspend fun queryProductDetailsList(productIds: List<*>): Any? {
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it as String)
                .setProductType(ProductType.INAPP)
                .build()
        }
        return client.awaitProductDetails(QueryProductDetailsParams.newBuilder().setProductList(products).build())
    }

    /**
     * Subscriptions are not returned.
     */
    override suspend fun queryPurchases(): Any? {
        return client.awaitPurchases(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build())
    }

    /**
     * The app's products are not consumable: the purchase is acknowledged, so the store keeps it
     * owned and does not refund it.
     */
    override suspend fun consumePurchase(purchaseToken: String): Any? {
        return client.awaitAcknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build())
    }

    override fun launchPurchaseFlow(activity: Activity, params: BillingFlowParams): PurchaseLaunchResult {
        val result = client.launchBillingFlow(activity, params)
        // OK becomes Accepted and ITEM_UNAVAILABLE becomes ProductUnavailable. Every other code,
        // for example USER_CANCELED or ITEM_ALREADY_OWNED, becomes Rejected, and the raw result is
        // kept so the caller can tell them apart.
        val outcome = when (result.responseCode) {
            BillingResponseCode.OK -> PurchaseOutcome.Accepted
            BillingResponseCode.ITEM_UNAVAILABLE -> PurchaseOutcome.ProductUnavailable
            else -> PurchaseOutcome.Rejected
        }
        return PurchaseLaunchResult(outcome, result)
    }
}

/**
 * Makes the Play store connection. The provider gives the application context.
 */
class PlayBillingClientFactory : BillingClientFactory {
    /**
     * Calls the provider on each create; its result must be a Context, or the cast throws.
     */
    override fun create(provider: Function0<*>): BillingClient = PlayBillingClient(provider() as Context)
}
