/*
 * The four entitlement states the client publishes. A failure keeps the last stored active state
 * next to the error whenever one was stored.
 */
package app.billing.api

sealed class EntitlementState {
    object EntitlementLoading : EntitlementState()

    /**
     * entitlements holds the ids the store's purchases grant, for example "carbon_premium".
     */
    data class EntitlementActive(val entitlements: Set<String>) : EntitlementState()

    object EntitlementInactive : EntitlementState()

    /**
     * lastKnown carries the entitlements stored by the last successful commit, or null when none
     * were stored.
     */
    data class EntitlementFailure(
        val error: BillingError,
        val lastKnown: EntitlementActive?,
    ) : EntitlementState()
}
