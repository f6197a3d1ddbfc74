/*
 * Bridges the app's BillingClient calls to a store connection and the Room billing database. start
 * launches two collectors in the given scope, one rebuilding products() from the four catalog
 * tables and the other turning store purchase updates into purchase events, and then connects.
 * fetchEntitlement and restore share commitPurchases, which keeps only purchases whose signature
 * verifies and commits one status row per configured product; on a store error it falls back to
 * the stored entitlements. Entitlement states go out on a replaying flow, purchase outcomes on one
 * that does not replay.
 */
package billing.client

import android.app.Activity
import app.billing.api.BillingClient
import app.billing.api.BillingError
import app.billing.api.EntitlementState
import app.billing.api.PurchaseEvent
import app.billing.api.PurchaseRequest
import app.billing.api.PurchaseResult
import app.billing.api.RestoreResult
import app.billing2.PurchaseOutcome
import app.billing3.BillingBasePlanEntity
import app.billing3.BillingEntitlementProductStatusEntity
import app.billing3.BillingEntitlementRefreshEntity
import app.billing3.BillingOfferEntity
import app.billing3.BillingPricingPhaseEntity
import app.billing3.BillingProductEntity
import app.billing3.ExistingEntitlement
import app.billing3.assembleProducts
import app.catalog.ProductDetails
import app.catalog.ProductType
import app.snapshot.ProductSnapshot
import billing.query.ProductDetailsResult
import billing.query.PurchasesResult
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.dornelia.sharedkit.core.billing.internal.data.local.CoreBillingDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The app's billing over a store connection. Entitlements and the catalog live in the Room
 * database; a purchase counts only when its signature verifies against [publicKeySource].
 */
internal class StoreBillingClient(
    private val store: app.billing2.BillingClient,
    private val publicKeySource: PublicKeySource,
    database: CoreBillingDatabase,
    private val scope: CoroutineScope,
    private val products: Map<String, String>,
    private val nowMillis: () -> Long = System::currentTimeMillis,
) : BillingClient {

    /**
     * The catalog DAO backs products() and refresh; the entitlement DAO both commits and, in
     * failure, reads back the stored entitlements.
     */
    private val catalogDao = database.productDao()
    private val entitlementDao = database.entitlementDao()
    /**
     * replay = 1 gives a new collector the latest state at once; with the extra buffer and
     * DROP_OLDEST, emit never suspends and a slow collector just misses older states.
     */
    private val entitlements = MutableSharedFlow<EntitlementState>(
        replay = 1,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * There is no replay, so an event emitted while nothing collects is lost.
     */
    private val events = MutableSharedFlow<PurchaseEvent>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Stays empty until start's combine first emits, which waits for all four DAO flows.
     */
    private val catalog = MutableStateFlow<List<ProductDetails>>(emptyList())

    override fun entitlementUpdates(): Flow<EntitlementState> = entitlements

    override fun products(): StateFlow<List<ProductDetails>> = catalog

    override fun purchaseEvents(): Flow<PurchaseEvent> = events

    /**
     * The unchecked casts turn the DAO flows' lists into the entity types that assembleProducts
     * takes. Both launches return at once and leave their collectors running in the scope.
     * connect's result is ignored here because every later store call connects again first.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun start() {
        scope.launch {
            combine(
                catalogDao.productsFlow,
                catalogDao.basePlansFlow,
                catalogDao.offersFlow,
                catalogDao.pricingPhasesFlow,
            ) { products, basePlans, offers, phases ->
                assembleProducts(
                    products as List<BillingProductEntity>,
                    basePlans as List<BillingBasePlanEntity>,
                    offers as List<BillingOfferEntity>,
                    phases as List<BillingPricingPhaseEntity>,
                )
            }.collect { catalog.value = it }
        }
        scope.launch {
            store.getPurchaseUpdates().collect { onPurchasesUpdated(it as PurchasesResult) }
        }
        connect()
    }

    /**
     * Only the catalog is reloaded here, for every configured product id; products() sees the
     * result only through the DAO flows collected in start.
     */
    override suspend fun refresh() {
        publish(EntitlementState.EntitlementLoading)
        if (!connect().isOk()) {
            return
        }
        val result = store.queryProductDetailsList(products.keys.toList()) as ProductDetailsResult
        if (!result.billingResult.isOk()) {
            return
        }
        val snapshots = result.productDetailsList.orEmpty().map {
            (it as com.android.billingclient.api.ProductDetails).toSnapshot()
        }
        catalogDao.syncAll(snapshots, nowMillis())
    }

    /**
     * Commits under source refresh and publishes whatever comes back, failures included.
     */
    override suspend fun fetchEntitlement(): EntitlementState = publish(commitPurchases("refresh"))

    /**
     * A restore that finds an entitlement publishes it, so the app turns premium at once; any
     * other answer is left to the caller, and the published state to the next refresh.
     */
    override suspend fun restore(source: String): RestoreResult {
        // For example, one verified purchase of a configured product gives EntitlementActive,
        // which is published, and RestoreSuccess(true); no verified purchase gives
        // RestoreSuccess(false) with nothing published.
        return when (val state = commitPurchases(source)) {
            is EntitlementState.EntitlementFailure -> RestoreResult.RestoreFailure(state.error)
            is EntitlementState.EntitlementActive -> {
                publish(state)
                RestoreResult.RestoreSuccess(true)
            }
            else -> RestoreResult.RestoreSuccess(false)
        }
    }

    override suspend fun launchPurchase(activity: Activity, request: PurchaseRequest): PurchaseResult {
        // A new PurchaseRequest subtype stops this when from compiling until it gets a branch.
        val productId = when (request) {
            is PurchaseRequest.ProductRequest -> request.productId
        }
        val connected = connect()
        if (!connected.isOk()) {
            return PurchaseResult.PurchaseFailure(connected.toError())
        }
        // The flow params need the store's own ProductDetails object, so the product is queried
        // afresh.
        val result = store.queryProductDetailsList(listOf(productId)) as ProductDetailsResult
        if (!result.billingResult.isOk()) {
            return PurchaseResult.PurchaseFailure(result.billingResult.toError())
        }
        // A null or empty list, or one without this id, fails before any flow opens.
        val product = result.productDetailsList.orEmpty()
            .map { it as com.android.billingclient.api.ProductDetails }
            .firstOrNull { it.productId == productId }
            ?: return PurchaseResult.PurchaseFailure(BillingError(PRODUCT_UNAVAILABLE))
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build())
            )
            .build()
        val launch = store.launchPurchaseFlow(activity, params)
        // PurchaseStarted only means the store's flow opened; the outcome comes later on
        // purchaseEvents.
        return when (launch.outcome) {
            PurchaseOutcome.Accepted -> PurchaseResult.PurchaseStarted
            PurchaseOutcome.ProductUnavailable -> PurchaseResult.PurchaseFailure(
                BillingError(PRODUCT_UNAVAILABLE, launch.billingResult.debugMessage)
            )
            PurchaseOutcome.Rejected -> PurchaseResult.PurchaseFailure(launch.billingResult.toError())
        }
    }

    /**
     * A ready store gets a locally built OK with no round trip, so callers check both paths with
     * isOk alone.
     */
    private suspend fun connect(): BillingResult {
        if (store.isReady()) {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        }
        return store.connect() as BillingResult
    }

    /**
     * Queries the store's purchases and commits them as the authoritative entitlements. A store
     * error gives a failure carrying the entitlements last stored.
     */
    private suspend fun commitPurchases(source: String): EntitlementState {
        val connected = connect()
        if (!connected.isOk()) {
            return failure(connected)
        }
        val result = store.queryPurchases() as PurchasesResult
        if (!result.billingResult.isOk()) {
            return failure(result.billingResult)
        }
        val now = nowMillis()
        // Pending, unconfigured or unverified purchases get no row and count toward no status.
        val owned = result.purchasesList.map { it as Purchase }.filter { it.isVerifiedPurchase() }
        val rows = owned.map { purchase ->
            // An owned purchase the store has not seen acknowledged is acknowledged now.
            val acknowledged = purchase.isAcknowledged ||
                (store.consumePurchase(purchase.purchaseToken) as BillingResult).isOk()
            // isVerifiedPurchase has already shown that products holds a configured id, so first()
            // never meets an empty list; a purchase of several products is stored under its first
            // id only. purchaseState can be fixed because only purchased ones pass the filter.
            ExistingEntitlement(
                purchaseToken = purchase.purchaseToken,
                productId = purchase.products.first(),
                productType = ProductType.INAPP.name,
                orderId = purchase.orderId,
                purchaseTime = purchase.purchaseTime,
                purchaseState = "PURCHASED",
                isAcknowledged = acknowledged,
                isAutoRenewing = purchase.isAutoRenewing,
                originalJson = purchase.originalJson,
                signature = purchase.signature,
                lastSeenAt = now,
            )
        }
        // One row is written per configured product, owned or not, so a product the store no
        // longer lists is written back inactive; for example, one configured product and no owned
        // purchase give one inactive row.
        val statuses = products.map { (productId, entitlementId) ->
            BillingEntitlementProductStatusEntity(
                productId = productId,
                entitlementId = entitlementId,
                isActive = owned.any { productId in it.products },
                updatedAtMillis = now,
            )
        }
        // The fingerprint is the configured ids sorted and comma-joined, so ids b and a give a,b
        // whatever the map's order.
        val granted = entitlementDao.commitAuthoritativeEntitlementStatus(
            purchases = statuses,
            staleEntitlements = emptyList(),
            refreshing = true,
            status = BillingEntitlementRefreshEntity(
                catalogFingerprint = products.keys.sorted().joinToString(","),
                refreshedAtMillis = now,
            ),
            existingEntitlements = rows,
            source = source,
        )
        // Duplicate grants collapse in the set; no grants gives Inactive.
        return if (granted.isEmpty()) {
            EntitlementState.EntitlementInactive
        } else {
            EntitlementState.EntitlementActive(granted.toSet())
        }
    }

    private suspend fun failure(result: BillingResult): EntitlementState {
        // Takes only the first value, the currently stored set; an empty set gives a null
        // lastKnown rather than an empty active state.
        val stored = entitlementDao.observeEntitlements().first()
        return EntitlementState.EntitlementFailure(
            error = result.toError(),
            lastKnown = if (stored.isEmpty()) null else EntitlementState.EntitlementActive(stored.toSet()),
        )
    }

    private suspend fun onPurchasesUpdated(update: PurchasesResult) {
        val event = when (update.billingResult.responseCode) {
            BillingResponseCode.OK -> {
                val purchased = update.purchasesList.map { it as Purchase }
                    .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                when {
                    // A pending purchase has no outcome yet; a later update brings it.
                    purchased.isEmpty() -> null
                    // One verified purchase is enough. A purchased update where none verify, as
                    // for an unconfigured product or a bad signature, becomes the signature error.
                    // Nothing is stored here, so entitlements change only through commitPurchases.
                    purchased.any { it.isVerifiedPurchase() } -> PurchaseEvent.PurchasedEvent
                    else -> PurchaseEvent.ErrorEventAlt(BillingError(SIGNATURE_INVALID))
                }
            }
            BillingResponseCode.USER_CANCELED -> PurchaseEvent.CancelledEvent
            BillingResponseCode.ITEM_ALREADY_OWNED -> PurchaseEvent.AlreadyOwnedEvent
            else -> PurchaseEvent.ErrorEvent(update.billingResult.toError())
        }
        if (event != null) {
            events.emit(event)
        }
    }

    /**
     * Emits and then returns the state, so callers can publish and return in one expression.
     */
    private suspend fun publish(state: EntitlementState): EntitlementState {
        entitlements.emit(state)
        return state
    }

    private fun Purchase.isVerifiedPurchase(): Boolean {
        return purchaseState == Purchase.PurchaseState.PURCHASED &&
            products.any { it in this@StoreBillingClient.products } &&
            publicKeySource.verify(originalJson, signature)
    }

    private companion object {
        const val PRODUCT_UNAVAILABLE = "PRODUCT_UNAVAILABLE"
        const val SIGNATURE_INVALID = "SIGNATURE_INVALID"

        /**
         * Names used by toError; a code not listed here, such as OK, becomes RESPONSE_ followed by
         * its number.
         */
        val RESPONSE_CODES = mapOf(
            BillingResponseCode.FEATURE_NOT_SUPPORTED to "FEATURE_NOT_SUPPORTED",
            BillingResponseCode.SERVICE_DISCONNECTED to "SERVICE_DISCONNECTED",
            BillingResponseCode.USER_CANCELED to "USER_CANCELED",
            BillingResponseCode.SERVICE_UNAVAILABLE to "SERVICE_UNAVAILABLE",
            BillingResponseCode.BILLING_UNAVAILABLE to "BILLING_UNAVAILABLE",
            BillingResponseCode.ITEM_UNAVAILABLE to "ITEM_UNAVAILABLE",
            BillingResponseCode.DEVELOPER_ERROR to "DEVELOPER_ERROR",
            BillingResponseCode.ERROR to "ERROR",
            BillingResponseCode.ITEM_ALREADY_OWNED to "ITEM_ALREADY_OWNED",
            BillingResponseCode.ITEM_NOT_OWNED to "ITEM_NOT_OWNED",
            BillingResponseCode.NETWORK_ERROR to "NETWORK_ERROR",
        )

        fun BillingResult.isOk(): Boolean = responseCode == BillingResponseCode.OK

        fun BillingResult.toError(): BillingError =
            BillingError(RESPONSE_CODES[responseCode] ?: "RESPONSE_$responseCode", debugMessage)

        /**
         * Subscriptions' base plans are not read: the app sells one-time products only.
         */
        fun com.android.billingclient.api.ProductDetails.toSnapshot(): ProductSnapshot {
            // offer is null when there is no one-time offer, which leaves the three price fields
            // null. The type string is upper-cased into a ProductType name, and a string with no
            // matching entry makes valueOf throw IllegalArgumentException.
            val offer = oneTimePurchaseOfferDetails
            return ProductSnapshot(
                productId = productId,
                productType = ProductType.valueOf(productType.uppercase()),
                title = title,
                description = description,
                name = name,
                oneTimePriceFormatted = offer?.formattedPrice,
                oneTimePriceAmountMicros = offer?.priceAmountMicros,
                oneTimePriceCurrencyCode = offer?.priceCurrencyCode,
                basePlans = emptyList(),
            )
        }
    }
}
