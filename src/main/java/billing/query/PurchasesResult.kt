package billing.query

import com.android.billingclient.api.d

/**
 * Unlike ProductDetailsResult, purchasesList is never null, but elements stay untyped.
 */
data class PurchasesResult(
   val billingResult: d,
   val purchasesList: List<*>
)
