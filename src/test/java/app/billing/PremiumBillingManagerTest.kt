/*
 * Tests PremiumBillingManager against Client, a BillingClient whose shared flows the tests feed
 * with tryEmit and whose answers they swap between steps. The manager's scope and dispatcher are
 * both Unconfined, so each test asserts directly after an emission. The clock lambda reads the
 * mutable field now, which lets a test move time by hand. The tests cover the snapshot during
 * loading and failure, the foreground refresh throttle, the history limit and how each purchase
 * closes.
 */
package app.billing

import android.app.Activity
import android.app.Application
import app.billing.api.BillingClient
import app.billing.api.BillingError
import app.billing.api.EntitlementState
import app.billing.api.EntitlementState.EntitlementActive
import app.billing.api.EntitlementState.EntitlementFailure
import app.billing.api.PurchaseEvent
import app.billing.api.PurchaseRequest
import app.billing.api.PurchaseResult
import app.billing.api.RestoreResult
import app.catalog.ProductDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The manager's rules, over a billing client the test drives (everything runs unconfined). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PremiumBillingManagerTest {

    private class Client : BillingClient {
        /**
         * A buffer of 8 lets tryEmit succeed at once even while a collector is still busy.
         */
        val entitlements = MutableSharedFlow<EntitlementState>(extraBufferCapacity = 8)
        val events = MutableSharedFlow<PurchaseEvent>(extraBufferCapacity = 8)
        /**
         * Counts refresh() calls for the throttle test.
         */
        var refreshes = 0
        var fetched: EntitlementState = EntitlementState.EntitlementInactive
        /**
         * fetched and launch are what fetchEntitlement and launchPurchase answer; tests replace
         * them mid-test.
         */
        var launch: PurchaseResult = PurchaseResult.PurchaseStarted

        override fun entitlementUpdates() = entitlements
        override fun products() = MutableStateFlow<List<ProductDetails>>(emptyList())
        override fun purchaseEvents() = events
        override suspend fun start() {}
        override suspend fun refresh() {
            refreshes++
        }

        /**
         * Every fetch also emits its answer on entitlements, so the result reaches collectors as
         * an ordinary update.
         */
        override suspend fun fetchEntitlement(): EntitlementState = fetched.also { entitlements.emit(it) }
        override suspend fun launchPurchase(activity: Activity, request: PurchaseRequest) = launch
        override suspend fun restore(source: String) = RestoreResult.RestoreSuccess(false)
    }

    private val client = Client()
    private var now = 1_000_000L
    /**
     * The clock lambda returns the current value of now on each call, not the value at
     * construction.
     */
    private val manager = PremiumBillingManager(client, CoroutineScope(Dispatchers.Unconfined), Dispatchers.Unconfined) { now }
    private val premium = EntitlementActive(setOf("carbon_premium"))

    @Test
    fun loadingKeepsThePremiumFlagAndFailureFallsBackToTheLastKnown() {
        manager.initialize()
        var last: CarbonPremiumSnapshot? = null
        manager.addListener { last = it }

        // Premium is emitted first so that loading and failures have a last known grant to keep.
        client.entitlements.tryEmit(premium)
        client.entitlements.tryEmit(EntitlementState.EntitlementLoading)
        assertEquals(LoadState.LOADING, last!!.status)
        assertTrue(manager.isPremium() && !last!!.authoritative)

        client.entitlements.tryEmit(EntitlementFailure(BillingError("NETWORK_ERROR"), premium))
        assertEquals(LoadState.FAILURE, last!!.status)
        assertEquals("NETWORK_ERROR", last!!.failureCode)
        assertTrue(manager.isPremium() && !last!!.authoritative)

        // A failure with no last known grant drops premium.
        client.entitlements.tryEmit(EntitlementFailure(BillingError("NETWORK_ERROR"), null))
        assertFalse(manager.isPremium())
    }

    @Test
    fun foregroundRefreshesAtMostEveryFiveMinutesAfterTheLastRefresh() {
        manager.initialize()
        // initialize itself makes the first refresh, which starts the five-minute window.
        assertEquals(1, client.refreshes)
        // 299_999 ms is one short of 300_000, so no refresh happens. The next millisecond reaches
        // exactly 300_000 and does refresh, so the bound is inclusive.
        now += 299_999
        manager.onForeground()
        assertEquals(1, client.refreshes)
        now += 1
        manager.onForeground()
        assertEquals(2, client.refreshes)
    }

    @Test
    fun historyKeepsTheNewest24Entries() {
        // Thirteen refreshes write 26 entries, a "started" and a result each. Keeping the newest
        // 24 drops both of r0's, so r1's "started" comes first and r12's result last; with fetched
        // left inactive that result is "inactive".
        repeat(13) { manager.refresh("r$it") }
        val history = manager.getHistory()
        assertEquals(24, history.size)
        assertEquals("r1 started", history.first().let { "${it.operation} ${it.result}" })
        assertEquals("r12 inactive", history.last().let { "${it.operation} ${it.result}" })
    }

    @Test
    fun aPurchaseResolvesActiveOnlyOnAnAuthoritativePremiumEntitlement() {
        manager.initialize()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val results = mutableListOf<CarbonBillingActionResult>()
        manager.purchase(activity) { results += it }
        // The default launch answer, PurchaseStarted, is reported at once as STARTED.
        assertEquals(listOf(PurchaseOutcome.STARTED), results.map { it.status })

        // The last known grant after a failure is not authoritative: the purchase stays open.
        client.fetched = EntitlementFailure(BillingError("NETWORK_ERROR"), premium)
        client.events.tryEmit(PurchaseEvent.PurchasedEvent)
        assertEquals(1, results.size)
        // A plain active emission is authoritative, so the second result is ACTIVE.
        client.entitlements.tryEmit(premium)
        assertEquals(PurchaseOutcome.ACTIVE, results.last().status)

        manager.purchase(activity) { results += it }
        // The second purchase adds STARTED and then CANCELED, four results in all.
        client.events.tryEmit(PurchaseEvent.CancelledEvent)
        assertEquals(PurchaseOutcome.CANCELED, results.last().status)

        // A failed launch is answered at once, with no STARTED before it.
        client.launch = PurchaseResult.PurchaseFailure(BillingError("BILLING_UNAVAILABLE"))
        manager.purchase(activity) { results += it }
        assertEquals(CarbonBillingActionResult(PurchaseOutcome.FAILURE, "BILLING_UNAVAILABLE"), results.last())
        // The premium emission after the failed launch adds nothing. The total stays 5: STARTED,
        // ACTIVE, STARTED, CANCELED, FAILURE.
        client.entitlements.tryEmit(premium)
        assertEquals(5, results.size)
    }
}
