/*
 * Single-method callback that receives the result of a billing action.
 */
package app.billing

fun interface PurchaseCallback {
    fun onResult(result: CarbonBillingActionResult)
}
