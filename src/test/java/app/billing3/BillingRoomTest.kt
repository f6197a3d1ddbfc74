/*
 * Tests two Room DAOs on an in-memory database that each test gets new and closes afterwards. The
 * first test runs commitAuthoritativeEntitlementStatus through a grant, a revoke and two
 * incremental commits. It reads the results back through observeEntitlements and the refresh state
 * flow. The second test writes a catalog with syncAll, rebuilds ProductDetails from the four
 * stored entity flows with assembleProducts, and compares them whole.
 */
package app.billing3

import android.app.Application
import androidx.room.Room
import app.catalog.BasePlanDetails
import app.catalog.OfferDetails
import app.catalog.PricingPhaseDetails
import app.catalog.ProductDetails
import app.catalog.ProductType
import app.catalog.RecurrenceMode
import app.snapshot.BasePlanSnapshot
import app.snapshot.OfferSnapshot
import app.snapshot.ProductSnapshot
import com.dornelia.sharedkit.core.billing.internal.data.local.CoreBillingDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The entitlement committer and the catalog sync against Room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingRoomTest {

    /**
     * JUnit makes a new instance of the class for each test, so every test starts from an empty
     * database.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CoreBillingDatabase::class.java)
        .build()

    @After
    fun close() = db.close()

    /**
     * Builds a refresh row from a catalog fingerprint and a time, leaving its other fields at
     * their defaults.
     */
    private fun status(fingerprint: String, at: Long) =
        BillingEntitlementRefreshEntity(catalogFingerprint = fingerprint, refreshedAtMillis = at)

    @Test
    fun committerStoresWhatARefreshGrantsAndRevokesTheRest() = runBlocking {
        val dao = db.entitlementDao()
        val premium = BillingEntitlementProductStatusEntity("p", "carbon_premium", true, 1)
        val purchase = ExistingEntitlement("t", "p", "INAPP", null, 1, "PURCHASED", true, false, "{}", "s", 1)
        // The boolean is true for a complete commit and false for the incremental ones further
        // down. Of the two rows only the active one is granted, so the returned set holds just its
        // product id.
        val granted = dao.commitAuthoritativeEntitlementStatus(
            listOf(premium, BillingEntitlementProductStatusEntity("q", "extra", false, 1)),
            emptyList(), true, status("p,q", 5), listOf(purchase), "store",
        )
        assertEquals(setOf("carbon_premium"), granted)
        assertEquals(listOf("carbon_premium"), dao.observeEntitlements().first())

        // A second complete commit with the row inactive grants nothing and empties the stored
        // list, so revoking happens through a complete commit.
        assertTrue(dao.commitAuthoritativeEntitlementStatus(listOf(premium.copy(isActive = false)), emptyList(), true, status("p", 6)).isEmpty())
        assertEquals(emptyList<String>(), dao.observeEntitlements().first())

        // An incremental commit stays complete only for the catalog of the last complete one.
        val refreshState = db.refreshStateDao().flow as Flow<BillingEntitlementRefreshEntity>
        // The fingerprint "p" matches that of the last complete commit (status("p", 6)), so the
        // snapshot stays complete; "other" differs, so it no longer is.
        dao.commitAuthoritativeEntitlementStatus(emptyList(), emptyList(), false, status("p", 7))
        assertTrue(refreshState.first().completeSnapshot)
        dao.commitAuthoritativeEntitlementStatus(emptyList(), emptyList(), false, status("other", 8))
        assertFalse(refreshState.first().completeSnapshot)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun catalog(dao: BillingSync) = assembleProducts(
        (dao.productsFlow as Flow<List<BillingProductEntity>>).first(),
        (dao.basePlansFlow as Flow<List<BillingBasePlanEntity>>).first(),
        (dao.offersFlow as Flow<List<BillingOfferEntity>>).first(),
        (dao.pricingPhasesFlow as Flow<List<BillingPricingPhaseEntity>>).first(),
    )

    @Test
    fun syncAllReplacesTheStoredCatalog() = runBlocking {
        val dao = db.productDao()
        // The price is 1_990_000 micros, which is 1.99 in the currency.
        val phase = PricingPhaseDetails("$1.99", 1_990_000, "USD", "P1M", 0, RecurrenceMode.InfiniteRecurring)
        // The trial phase is free and lasts one billing cycle.
        val trial = phase.copy(formattedPrice = "Free", priceAmountMicros = 0, billingCycleCount = 1)
        dao.syncAll(
            listOf(
                ProductSnapshot(
                    "p", ProductType.SUBS, "Title", "Text", null, null, null, null, listOf(
                        BasePlanSnapshot(
                            "monthly", "P1M", "$1.99", 1_990_000, "USD", listOf(phase),
                            listOf(OfferSnapshot("intro", "token", true, false, listOf(trial), "[]")),
                        ),
                    ),
                ),
            ),
            42,
        )
        // Read back, the offer keeps neither the "token" nor the "[]" value it was written with,
        // and the base plan's phases follow its offers.
        val expected = ProductDetails(
            "p", ProductType.SUBS, "Title", "Text", null, null, null, null, listOf(
                BasePlanDetails(
                    "monthly", "P1M", "$1.99", 1_990_000, "USD",
                    listOf(OfferDetails("intro", true, false, listOf(trial))), listOf(phase),
                ),
            ),
        )
        assertEquals(listOf(expected), catalog(dao))

        // Syncing an empty list leaves no products, so syncAll replaces the catalog rather than
        // merging into it.
        dao.syncAll(emptyList(), 43)
        assertEquals(emptyList<ProductDetails>(), catalog(dao))
    }
}
