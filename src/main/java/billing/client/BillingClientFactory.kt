/*
 * Builds the billing client. It takes the store factory and verification key either from a
 * handed-in StoreConnection or from the config, opens the Room database core_billing.db, and wires
 * both into a StoreBillingClient with the fixed product map. A StoreConnection supplies its
 * factory and key together, so a handed-in store is never checked against the config's key.
 */
package billing.client

import android.content.Context
import app.billing.BillingMode
import app.billing.api.BillingClient
import app.billing2.PlayBillingClientFactory
import androidx.room.Room
import com.dornelia.sharedkit.core.billing.internal.data.local.CoreBillingDatabase
import kotlinx.coroutines.CoroutineScope

object BillingClientFactory {

    /**
     * The app's products, each with the entitlement it grants.
     */
    private val PRODUCTS = mapOf("com.ixlarel.carbon.premium" to "carbon_premium")

    /**
     * A store connection handed in with the key its purchases are verified against. While null,
     * the client reaches the store through the Play Billing Library and verifies against the
     * config's key. The application makes its client in onCreate, so a test sets this before the
     * application is created.
     */
    @JvmStatic
    @Volatile
    var storeConnection: StoreConnection? = null

    @JvmStatic
    fun create(
        applicationContext: Context,
        config: BillingClientConfig,
        applicationScope: CoroutineScope
    ): BillingClient {
        // The field is read once, so the factory and key below come from the same connection even
        // if the volatile field changes during the call.
        val handedIn = storeConnection
        // The when is an expression, so every BillingMode needs a branch here or this will not
        // compile.
        val storeFactory = handedIn?.factory ?: when (config.mode) {
            BillingMode.DEFAULT -> PlayBillingClientFactory()
        }
        // Every call builds a new database handle on the same file.
        val database = Room.databaseBuilder(applicationContext, CoreBillingDatabase::class.java, "core_billing.db")
            .build()
        return StoreBillingClient(
            store = storeFactory.create { applicationContext },
            publicKeySource = handedIn?.publicKeySource ?: config.publicKeySource,
            database = database,
            scope = applicationScope,
            products = PRODUCTS,
        )
    }
}

/**
 * A store connection and the key that its purchases' signatures are checked against.
 */
class StoreConnection(
    val factory: app.billing2.BillingClientFactory,
    val publicKeySource: PublicKeySource,
)
