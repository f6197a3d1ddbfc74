/*
 * Tracks whether the premium entitlement is active and pushes it as a versioned snapshot to
 * listeners, while running purchase and restore through a BillingClient. initialize subscribes to
 * the client's entitlement, product and purchase-event flows on the shared scope, then starts the
 * client and refreshes. Entitlement states become snapshots in publishEntitlement, product lists
 * fill in title and price, and purchase events settle the callback stored by purchase. A
 * successful purchase is reported ACTIVE only once an authoritative premium entitlement arrives;
 * purchasePending and pendingCallback carry that link. Every step is recorded in a bounded
 * diagnostic history.
 */
package app.billing

import android.app.Activity
import android.content.Context
import app.billing.api.BillingClient
import app.billing.api.EntitlementState
import app.billing.api.PurchaseEvent
import app.billing.api.PurchaseRequest
import app.billing.api.PurchaseResult
import app.billing.api.RestoreResult
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Takes care of everything related to premium billing.
 *
 * This class manages:
 * - Product details
 * - Purchase flows
 * - Restoring purchases
 * - Entitlement state
 */
class PremiumBillingManager(
    private val manager: BillingClient,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val nowMillis: () -> Long
) {

    companion object {

        private const val PREMIUM_PRODUCT_ID = "com.ixlarel.carbon.premium"
        /**
         * Entitlement identifier looked up in entitlement sets to decide whether premium is
         * granted.
         */
        private const val PREMIUM_ENTITLEMENT = "carbon_premium"
        /**
         * Five minutes: 5 * 60 * 1000 = 300,000 ms, the minimum gap onForeground needs since the
         * last completed refresh.
         */
        private const val REFRESH_THROTTLE_MILLIS = 5 * 60 * 1000L
        /**
         * Maximum number of diagnostics kept; logEvent drops the oldest entry to stay at this
         * size.
         */
        private const val HISTORY_CAPACITY = 24

        /**
         * Creates a [PremiumBillingManager] instance.
         *
         * @param applicationContext Application context
         * @param publicKey Public key handed to the billing client
         */
        @JvmStatic
        fun createInstance(
            applicationContext: Context,
            publicKey: String
        ): PremiumBillingManager {

            // SupervisorJob keeps one failing child, such as a collector, from cancelling the
            // others or the scope; Main.immediate runs launched work at once when already on the
            // main thread.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            return PremiumBillingManager(
                manager = CarbonBillingFactory.createCarbonBilling(
                    applicationContext,
                    publicKey,
                    scope
                ),
                scope = scope,
                dispatcher = Dispatchers.Main.immediate,
                nowMillis = System::currentTimeMillis
            )
        }
    }

    /**
     * Copy-on-write set, so emitState iterates a snapshot and listeners may add or remove
     * themselves inside onSnapshot; adding the same listener twice stores it once.
     */
    private val listeners = CopyOnWriteArraySet<SnapshotListener>()
    /**
     * Bounded FIFO of diagnostics, guarded by synchronizing on the deque itself in both logEvent
     * and getHistory.
     */
    private val history = ArrayDeque<CarbonBillingDiagnostic>()

    /**
     * Volatile so isPremium and addListener read the latest snapshot written by emitState; starts
     * loading, non-premium and non-authoritative until the first entitlement is published.
     */
    @Volatile
    private var state = CarbonPremiumSnapshot(
        status = LoadState.LOADING,
        premium = false,
        authoritative = false
    )

    private var started = false
    /**
     * Incremented before each emit, so the first published snapshot has generation 1 and later
     * ones strictly increase.
     */
    private var stateVersion = 0L
    /**
     * Time the last refresh finished fetching; 0 means none yet, so the first onForeground
     * refreshes whenever nowMillis() is at least 300,000.
     */
    private var lastActiveMillis = 0L
    /**
     * Callback of the purchase in progress; set by purchase and cleared once an outcome is final.
     */
    private var pendingCallback: PurchaseCallback? = null
    /**
     * Set when the store reports purchased or already owned; tells publishEntitlement to report
     * ACTIVE on the next authoritative premium snapshot.
     */
    private var purchasePending = false

    /**
     * Starts observers, starts the billing client and runs the initial refresh.
     */
    fun initialize() {

        // Repeat calls return here, so the flows are collected only once per instance.
        if (started) {
            return
        }

        started = true

        scope.launch(dispatcher) {

            launch {
                manager.entitlementUpdates().collectLatest {
                    publishEntitlement(it)
                }
            }

            // Any product-list emission triggers refreshPremium, which reads the flow's current
            // value rather than the emitted item.
            launch {
                manager.products().collectLatest {
                    refreshPremium()
                }
            }

            // Plain collect handles purchase events one at a time in arrival order.
            launch {
                manager.purchaseEvents().collect {
                    handleEvent(it)
                }
            }

            // The client is started only after the collectors above have been launched; the
            // initial refresh follows.
            manager.start()

            refresh("initial")
        }
    }

    /**
     * Registers a listener for premium state changes.
     */
    fun addListener(listener: SnapshotListener) {

        listeners.add(listener)

        // The listener gets the current snapshot at once instead of waiting for the next change,
        // even if it was already registered.
        listener.onSnapshot(state)
    }

    /**
     * Removes a previously registered listener.
     */
    fun removeListener(listener: SnapshotListener) {

        listeners.remove(listener)
    }

    /**
     * Returns true when premium access is active.
     */
    fun isPremium(): Boolean = state.premium

    /**
     * Starts a purchase for the premium product.
     */
    fun purchase(
        activity: Activity,
        callback: PurchaseCallback
    ) {

        // Replaces any earlier pending callback, so events still arriving for an earlier purchase
        // are reported to this one.
        pendingCallback = callback

        scope.launch(dispatcher) {

            when (
                val result =
                    manager.launchPurchase(
                        activity,
                        PurchaseRequest.ProductRequest(
                            PREMIUM_PRODUCT_ID,
                            "premium"
                        )
                    )
            ) {

                is PurchaseResult.PurchaseFailure -> {

                    val code = result.error.code

                    logEvent("purchase", "failure", code)

                    // A failed launch is final, so the callback is dropped before reporting.
                    pendingCallback = null

                    callback.onResult(
                        CarbonBillingActionResult(
                            PurchaseOutcome.FAILURE,
                            code
                        )
                    )
                }

                // The callback stays pending: handleEvent or publishEntitlement delivers the final
                // outcome later, e.g. PurchasedEvent sets purchasePending and an authoritative
                // premium entitlement then reports ACTIVE.
                PurchaseResult.PurchaseStarted -> {

                    logEvent("purchase", "started")

                    callback.onResult(
                        CarbonBillingActionResult(
                            PurchaseOutcome.STARTED
                        )
                    )
                }
            }
        }
    }

    /**
     * Restores previous purchases.
     */
    fun restorePurchases(callback: PurchaseCallback) {

        // Restore reports straight to its own callback and leaves pendingCallback and
        // purchasePending untouched.
        scope.launch(dispatcher) {

            logEvent("restore", "started")

            when (val result = manager.restore("premium_restore")) {

                is RestoreResult.RestoreFailure -> {

                    val code = result.error.code

                    logEvent("restore", "failure", code)

                    callback.onResult(
                        CarbonBillingActionResult(
                            PurchaseOutcome.FAILURE,
                            code
                        )
                    )
                }

                is RestoreResult.RestoreSuccess -> {

                    // isActive true maps to ACTIVE, logged as "active"; otherwise INACTIVE, logged
                    // as "inactive".
                    val outcome =
                        if (result.isActive) {
                            PurchaseOutcome.ACTIVE
                        } else {
                            PurchaseOutcome.INACTIVE
                        }

                    logEvent(
                        "restore",
                        outcome.name.lowercase(Locale.ROOT)
                    )

                    callback.onResult(
                        CarbonBillingActionResult(outcome)
                    )
                }
            }
        }
    }

    /**
     * Refreshes when at least five minutes have passed since the last completed refresh.
     */
    fun onForeground() {

        val now = nowMillis()

        // Example: last refresh at 1,000,000 and now 1,200,000 gives 200,000 < 300,000, so nothing
        // happens; at 1,300,000 the refresh runs.
        if (now - lastActiveMillis >= REFRESH_THROTTLE_MILLIS) {

            refresh("foreground")
        }
    }

    /**
     * Forces an entitlement refresh.
     */
    fun refresh(source: String) {

        scope.launch(dispatcher) {

            logEvent(source, "started")

            // The fetched value feeds only the log; the snapshot changes through
            // publishEntitlement when the client emits on entitlementUpdates.
            manager.refresh()

            val next = manager.fetchEntitlement()

            // Stamped after the fetch completes, so the throttle window counts from the end of a
            // refresh, not its start.
            lastActiveMillis = nowMillis()

            // Only a failure carries a code; other states log null.
            val token = extractToken(next)

            logEvent(
                source,
                statusName(next),
                token
            )
        }
    }

    /**
     * Returns a copy of the diagnostic history.
     */
    fun getHistory(): List<CarbonBillingDiagnostic> {

        // Copied under the same lock logEvent uses, so callers get a list that later logging does
        // not change.
        return synchronized(history) {

            history.toList()
        }
    }

    private suspend fun handleEvent(event: PurchaseEvent) {

        when (event) {

            is PurchaseEvent.CancelledEvent -> {

                finishPurchase(
                    PurchaseOutcome.CANCELED,
                    null
                )
            }

            is PurchaseEvent.AlreadyOwnedEvent -> {

                // Marked pending so the next authoritative premium snapshot also reports ACTIVE;
                // the callback is kept for that, so it can be called twice, first with
                // ALREADY_OWNED.
                purchasePending = true

                logEvent(
                    "purchase",
                    "already_owned"
                )

                pendingCallback?.onResult(
                    CarbonBillingActionResult(
                        PurchaseOutcome.ALREADY_OWNED
                    )
                )

                // The result is discarded; only publishEntitlement, fed by entitlementUpdates,
                // changes the snapshot and can complete the purchase.
                manager.fetchEntitlement()
            }

            is PurchaseEvent.ErrorEvent -> {

                finishPurchase(
                    PurchaseOutcome.FAILURE,
                    event.error.code
                )
            }

            is PurchaseEvent.ErrorEventAlt -> {

                finishPurchase(
                    PurchaseOutcome.FAILURE,
                    event.error.code
                )
            }

            is PurchaseEvent.PurchasedEvent -> {

                logEvent(
                    "purchase",
                    "completed"
                )

                // No callback yet: ACTIVE comes from publishEntitlement once premium is confirmed.
                purchasePending = true

                manager.fetchEntitlement()
            }
        }
    }

    /**
     * Final outcome for cancel and error events: logs it lowercased with any code, reports it, and
     * resets both purchase fields so a later entitlement update cannot report ACTIVE for this
     * purchase.
     */
    private fun finishPurchase(
        outcome: PurchaseOutcome,
        code: String?
    ) {

        logEvent(
            "purchase",
            outcome.name.lowercase(Locale.ROOT),
            code
        )

        pendingCallback?.onResult(
            CarbonBillingActionResult(
                outcome,
                code
            )
        )

        pendingCallback = null

        purchasePending = false
    }

    private fun publishEntitlement(entitlement: EntitlementState) {

        // Each branch copies the current snapshot, so product title and price survive entitlement
        // changes.
        val current = state

        val next =

            when (entitlement) {

                EntitlementState.EntitlementLoading -> {

                    current.copy(
                        status = LoadState.LOADING,
                        authoritative = false,
                        failureCode = null
                    )
                }

                is EntitlementState.EntitlementActive -> {

                    // Premium only if the active set contains the premium entitlement; other
                    // entitlements alone give ACTIVE with premium false.
                    current.copy(
                        status = LoadState.ACTIVE,
                        premium = PREMIUM_ENTITLEMENT in entitlement.entitlements,
                        authoritative = true,
                        failureCode = null
                    )
                }

                is EntitlementState.EntitlementInactive -> {

                    current.copy(
                        status = LoadState.INACTIVE,
                        premium = false,
                        authoritative = true,
                        failureCode = null
                    )
                }

                is EntitlementState.EntitlementFailure -> {

                    // Falls back to the last known entitlement set, or false with none; the result
                    // is non-authoritative, so it never completes a pending purchase.
                    val premium =

                        entitlement.lastKnown?.entitlements
                            ?.contains(PREMIUM_ENTITLEMENT)
                            ?: false

                    current.copy(
                        status = LoadState.FAILURE,
                        premium = premium,
                        authoritative = false,
                        failureCode = entitlement.error.code
                    )
                }
            }

        // Emitted before the purchase check, so listeners see the new snapshot before the callback
        // gets ACTIVE.
        emitState(next)

        // Example: after PurchasedEvent, a Loading or Failure update is skipped; an Active set
        // containing the premium entitlement reports ACTIVE and clears both fields.
        if (
            purchasePending &&
            next.authoritative &&
            next.premium
        ) {

            purchasePending = false

            pendingCallback?.onResult(
                CarbonBillingActionResult(
                    PurchaseOutcome.ACTIVE
                )
            )

            pendingCallback = null
        }
    }

    private fun refreshPremium() {

        // A missing product leaves title and price null in the snapshot.
        val product =
            manager.products()
                .value
                .firstOrNull {
                    it.productId == PREMIUM_PRODUCT_ID
                }

        emitState(
            state.copy(
                productTitle = product?.title,
                formattedPrice = product?.oneTimePriceFormatted
            )
        )
    }

    private fun emitState(snapshot: CarbonPremiumSnapshot) {

        // generation is assigned here, so any generation on the passed snapshot is overwritten.
        state =
            snapshot.copy(
                generation = ++stateVersion
            )

        for (listener in listeners) {

            // Listeners run synchronously inside emitState, before the caller continues.
            listener.onSnapshot(state)
        }
    }

    private fun logEvent(
        operation: String,
        result: String,
        code: String? = null
    ) {

        synchronized(history) {

            // Example: with 24 entries, adding a 25th first removes the oldest, keeping the size
            // at 24.
            if (history.size == HISTORY_CAPACITY) {

                history.removeFirst()
            }

            history.addLast(
                CarbonBillingDiagnostic(
                    timestampMillis = nowMillis(),
                    operation = operation,
                    result = result,
                    publicCode = code
                )
            )
        }
    }

    private fun extractToken(
        entitlement: EntitlementState
    ): String? {

        // Non-failure states give null.
        return (entitlement as? EntitlementState.EntitlementFailure)
            ?.error
            ?.code
    }

    private fun statusName(
        entitlement: EntitlementState
    ): String {

        // Lowercase names used as the result text of refresh log entries.
        return when (entitlement) {

            EntitlementState.EntitlementLoading -> {

                "loading"
            }

            is EntitlementState.EntitlementActive -> {

                "active"
            }

            is EntitlementState.EntitlementInactive -> {

                "inactive"
            }

            is EntitlementState.EntitlementFailure -> {

                "failure"
            }
        }
    }
}
