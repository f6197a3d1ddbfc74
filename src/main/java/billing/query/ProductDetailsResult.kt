package billing.query

import com.android.billingclient.api.d

/**
 * productDetailsList is nullable and untyped, so callers cast each element.
 */
data class ProductDetailsResult(
   val billingResult: d,
   val productDetailsList: List<*>?,
)
