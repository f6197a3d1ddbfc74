/*
 * Pairs a billing result with the returned product list, possibly null.
 */
package billing.query

import com.android.billingclient.api.BillingResult

data class ProductDetailsResult(
   val billingResult: BillingResult,
   val productDetailsList: List<*>?,
)
