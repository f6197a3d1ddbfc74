/*
 * Builds the billing client from a public key and a given coroutine scope. The context is reduced
 * to its application context, and the key is wrapped as a PublicKeySource under the default mode
 * before the library factory creates the client.
 */
package app.billing

import android.content.Context
import app.billing.api.BillingClient
import billing.client.BillingClientConfig
import billing.client.BillingClientFactory
import billing.client.PublicKeySource
import kotlinx.coroutines.CoroutineScope

object CarbonBillingFactory {
    @JvmStatic
    fun createCarbonBilling(
        applicationContext: Context,
        publicKey: String,
        applicationScope: CoroutineScope
    ): BillingClient {
        return BillingClientFactory.create(
            applicationContext = applicationContext.applicationContext,
            config = BillingClientConfig(
                mode = BillingMode.DEFAULT,
                publicKeySource = PublicKeySource(publicKey)
            ),
            applicationScope = applicationScope
        )
    }
}
