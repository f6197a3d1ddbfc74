/*
 * Pairs a billing result with the non-null list of returned purchases.
 */
package billing.query

import com.android.billingclient.api.BillingResult

data class PurchasesResult(
   val billingResult: BillingResult,
   val purchasesList: List<*>
)
