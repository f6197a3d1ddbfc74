/*
 * Carries the billing mode and the key that purchases are verified against.
 */
package billing.client

import app.billing.BillingMode

data class BillingClientConfig(
    val mode: BillingMode,
    val publicKeySource: PublicKeySource,
)
