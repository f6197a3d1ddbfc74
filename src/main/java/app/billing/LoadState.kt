/*
 * Four stages of the premium snapshot, from loading to a known result.
 */
package app.billing

/**
 * Where the premium snapshot stands: still loading, known active or inactive, or failed.
 */
enum class LoadState {
    LOADING,
    ACTIVE,
    INACTIVE,
    FAILURE,
}
