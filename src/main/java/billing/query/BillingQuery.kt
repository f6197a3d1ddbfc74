package billing.query

import com.android.billingclient.api.a_2
import com.android.billingclient.api.d
import com.android.billingclient.api.g_2
import kotlinx.coroutines.CompletableDeferred

/**
 * Sends [params] through the client and suspends until the listener reports its [d].
 */
suspend fun a_2.awaitProductDetails(params: BillingBasePlanEntity): d {
   // complete() takes only the first result; any later listener calls are ignored.
   val deferred = CompletableDeferred<d>()
   a(params) { result -> deferred.complete(result) }
   // Suspends until the listener fires. Cancelling the caller ends the wait but not the request
   // already sent.
   return deferred.await()
}

/**
 * Sends [params] through the client and suspends until the listener reports a [ProductDetailsResult].
 */
suspend fun a_2.awaitPurchaseHistory(params: g_2): ProductDetailsResult {
   val deferred = CompletableDeferred<ProductDetailsResult>()
   // The details object is reduced to its a() value before being stored.
   e(params) { result, details ->
      deferred.complete(
         ProductDetailsResult(result, details.a())
      )
   }
   return deferred.await()
}

/**
 * Sends [params] through the client and suspends until the listener reports a [PurchasesResult].
 */
suspend fun a_2.awaitPurchases(params: QueryPurchasesParams): PurchasesResult {
   val deferred = CompletableDeferred<PurchasesResult>()
   f(params) { result, purchases -> deferred.complete(PurchasesResult(result, purchases)) }
   return deferred.await()
}
