/*
 * Names the billing client's run mode; only the store mode exists.
 */
package app.billing

/**
 * How the billing client runs. DEFAULT reaches the store through the Play Billing Library.
 */
enum class BillingMode {
    DEFAULT,
}
