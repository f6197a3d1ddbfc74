package billing.query

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CompletableDeferred

/**
 * Sends [params] through the client and suspends until the listener reports its [BillingResult].
 */
suspend fun BillingClient.awaitAcknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
   // complete() takes only the first result; any later listener calls are ignored.
   val deferred = CompletableDeferred<BillingResult>()
   acknowledgePurchase(params) { result -> deferred.complete(result) }
   // Suspends until the listener fires. Cancelling the caller ends the wait but not the request
   // already sent.
   return deferred.await()
}

/**
 * Sends [params] through the client and suspends until the listener reports a [ProductDetailsResult].
 */
suspend fun BillingClient.awaitProductDetails(params: QueryProductDetailsParams): ProductDetailsResult {
   val deferred = CompletableDeferred<ProductDetailsResult>()
   // The details object is reduced to its product list before being stored.
   queryProductDetailsAsync(params) { result, details ->
      deferred.complete(
         ProductDetailsResult(result, details.productDetailsList)
      )
   }
   return deferred.await()
}

/**
 * Sends [params] through the client and suspends until the listener reports a [PurchasesResult].
 */
suspend fun BillingClient.awaitPurchases(params: QueryPurchasesParams): PurchasesResult {
   val deferred = CompletableDeferred<PurchasesResult>()
   queryPurchasesAsync(params) { result, purchases -> deferred.complete(PurchasesResult(result, purchases)) }
   return deferred.await()
}
