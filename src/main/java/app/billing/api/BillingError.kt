package app.billing.api

/**
 * A billing error. code is the public code shown in the support report, for example
 * "BILLING_UNAVAILABLE"; message is the store's own text, if any.
 */
data class BillingError(
    val code: String,
    val message: String? = null,
)
