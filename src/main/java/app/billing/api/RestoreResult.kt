/*
 * Result of restore: whether premium is active, or the error.
 */
package app.billing.api

sealed class RestoreResult {
    data class RestoreSuccess(val isActive: Boolean) : RestoreResult()

    data class RestoreFailure(val error: BillingError) : RestoreResult()
}
