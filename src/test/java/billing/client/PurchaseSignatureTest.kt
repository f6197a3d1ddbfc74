/*
 * Tests purchase signatures with TestStore, which signs with its own RSA key. The first test calls
 * PublicKeySource.verify directly. The second puts a store that signs with another key into
 * BillingClientFactory and drives a real PremiumBillingManager on the main dispatcher, using
 * waitUntil to pump the main looper. It expects the purchase refused with SIGNATURE_INVALID, and
 * no premium after a refresh.
 */
package billing.client

import android.app.Activity
import android.app.Application
import app.billing.BillingMode
import app.billing.CarbonBillingActionResult
import app.billing.PremiumBillingManager
import app.billing.PurchaseOutcome
import billing.client.TestStore.Companion.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A purchase counts only when its signature verifies against the key. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseSignatureTest {

    @Test
    fun onlyASignatureMadeWithTheKeyVerifies() {
        val store = TestStore()
        val purchase = store.purchase()
        assertTrue(store.publicKeySource.verify(purchase.originalJson, purchase.signature))
        // Changing token-1 to token-2 changes the signed bytes, so the unchanged signature no
        // longer matches.
        assertFalse(store.publicKeySource.verify(purchase.originalJson.replace("token-1", "token-2"), purchase.signature))
        // The app's licence key resource is empty: nothing verifies against it.
        assertFalse(PublicKeySource("").verify(purchase.originalJson, purchase.signature))
    }

    @Test
    fun aPurchaseThatDoesNotVerifyIsRefused() {
        val store = TestStore(signedByOther = true)
        // The factory picks this connection up only while create runs; the finally resets it so
        // later tests do not inherit the store.
        BillingClientFactory.storeConnection = StoreConnection({ store }, store.publicKeySource)
        // The main dispatcher's work runs only while waitUntil idles the main looper, and the
        // SupervisorJob keeps one failing child from cancelling the scope.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        val client = try {
            BillingClientFactory.create(
                RuntimeEnvironment.getApplication(),
                BillingClientConfig(BillingMode.DEFAULT, PublicKeySource("")),
                scope,
            )
        } finally {
            BillingClientFactory.storeConnection = null
        }
        // Uses the real clock, so the manager's time-based rules see wall time.
        val manager = PremiumBillingManager(client, scope, Dispatchers.Main.immediate, System::currentTimeMillis)
        manager.initialize()
        val results = mutableListOf<CarbonBillingActionResult>()
        manager.purchase(Robolectric.buildActivity(Activity::class.java).get()) { results += it }
        waitUntil { results.any { it.status == PurchaseOutcome.FAILURE } }
        assertEquals("SIGNATURE_INVALID", results.last().publicCode)

        // The store now reports the purchase as owned; it still grants nothing.
        manager.refresh("check")
        // The wait ends once the "check" operation has an entry past "started", which is the
        // refresh's outcome.
        waitUntil { manager.getHistory().any { it.operation == "check" && it.result != "started" } }
        assertEquals("inactive", manager.getHistory().last().result)
        assertFalse(manager.isPremium())
    }
}
