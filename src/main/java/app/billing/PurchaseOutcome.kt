/*
 * Six outcome values, from a started flow to a cancel or failure.
 */
package app.billing

/**
 * How a purchase or restore ended, as the premium screen hears it.
 */
enum class PurchaseOutcome {
    STARTED,
    ALREADY_OWNED,
    ACTIVE,
    INACTIVE,
    FAILURE,
    CANCELED,
}
